package udon.util;

import java.io.IOException;

/**
 * A parse error: what is wrong in the input and where.
 */
public class UDONException extends IOException {

	public UDONException(String message) {
		super(message);
	}

	public UDONException(String message, Throwable cause) {
		super(message, cause);
	}
}
