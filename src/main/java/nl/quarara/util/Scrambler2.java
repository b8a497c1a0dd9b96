/*
 * Undoes the second format by reversing the string first and then unscrambling it.
 */
package nl.quarara.util;

/**
 * The second format: the result of Scrambler reversed.
 */
public class Scrambler2 {

	public static String unscramble(String s) {
		return Scrambler.unscramble(new StringBuffer(s).reverse().toString());
	}
}
