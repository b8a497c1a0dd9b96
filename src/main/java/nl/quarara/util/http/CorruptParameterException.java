/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package nl.quarara.util.http;

/**
 * Thrown when an URL parameter can not be decoded or was changed.
 */
public class CorruptParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public CorruptParameterException(String message) {
		super(message);
	}
}
