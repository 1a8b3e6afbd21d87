package udon.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Holds the read position in the input: the current character, -1 at the end, with its line and
 * column. Unmarshallers that share one Lexer go on from where the other stands.
 */
public class Lexer {

	private final Reader reader;
	private int ch;
	private int line = 1;
	private int column = 1;

	public Lexer(Reader reader) throws IOException {
		this.reader = reader;
		this.ch = reader.read();
	}

	public Lexer(String s) throws IOException {
		this(new StringReader(s));
	}

	public int ch() {
		return ch;
	}

	public void next() throws IOException {
		if (ch == '\n') {
			line++;
			column = 1;
		} else {
			column++;
		}
		ch = reader.read();
	}

	/**
	 * Where the current character stands, e.g. "line 2, column 5".
	 */
	public String position() {
		return "line " + line + ", column " + column;
	}
}
