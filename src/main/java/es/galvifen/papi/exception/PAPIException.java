package es.galvifen.papi.exception;

/**
 * Checked exception raised by the library when a token can't be formatted,
 * carried or read back
 */
public class PAPIException extends Exception {

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a message
	 * 
	 * @param message
	 *            what went wrong
	 */
	public PAPIException(String message) {
		super(message);
	}

	/**
	 * Creates an exception that wraps its cause
	 * 
	 * @param cause
	 *            the error that caused this one
	 */
	public PAPIException(Throwable cause) {
		super(cause);
	}
}
