package udon.util;

import java.io.IOException;

/**
 * Base of the recursive-descent readers: moves through the input of a Lexer and makes the parse
 * errors that say where the fault stands.
 */
public abstract class AbstractUnmarshaller {

	private final Lexer lexer;

	public AbstractUnmarshaller(Lexer lexer) {
		this.lexer = lexer;
	}

	/** The current character, -1 at the end of the input. */
	public int ch() {
		return lexer.ch();
	}

	public void next() throws IOException {
		lexer.next();
	}

	/** Requires the current character to be c, then moves past it. */
	public void next(char c) throws IOException {
		if (ch() != c) {
			throw e("Expected '" + c + "', got " + (ch() == -1 ? "end of input" : "'" + (char) ch() + "'"));
		}
		next();
	}

	public void white() throws IOException {
		while (Character.isWhitespace(ch())) {
			next();
		}
	}

	public boolean isDigit() {
		return ch() >= '0' && ch() <= '9';
	}

	/** The parse error for msg at the current position; the caller throws it. */
	public UDONException e(String msg) {
		return new UDONException(msg + " at " + lexer.position());
	}
}
