/*
 * Declares an empty class with no fields or methods.
 */
package nl.quarara.util.pdf;

public class PDFMerger {
}
