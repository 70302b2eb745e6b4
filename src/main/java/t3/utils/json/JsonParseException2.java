package t3.utils.json;

import java.util.function.Consumer;

/**
 * A JSON text that could not be parsed, with the place of the error: the offset into the text,
 * and the line and column (both counted from 1).
 */
public class JsonParseException2 extends Exception {

	private static final long serialVersionUID = 1L;

	/** The part of a query the text was: 0 the filter, 1 the projection, 2 the sort. */
	private final int part;
	private final int offset;
	private final int line;
	private final int column;

	/**
	 * @param text   the text that was parsed (for computing line and column)
	 * @param offset where in the text the error is
	 */
	public JsonParseException2(String message, String text, int offset, Throwable cause) {
		this(message, text, offset, 0, cause);
	}

	public JsonParseException2(String message, String text, int offset, int part, Throwable cause) {
		super(message, cause);
		this.offset = Math.max(0, offset);
		this.part = part;
		int l = 1;
		int c = 1;
		for (int i = 0; text != null && i < this.offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				l++;
				c = 1;
			} else {
				c++;
			}
		}
		this.line = l;
		this.column = c;
	}

	public int getOffset() {
		return offset;
	}

	public int getPosition() {
		return offset;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * Hands the exception to the handler of the query part that failed.
	 */
	public void handle(Consumer<JsonParseException2> onFilter, Consumer<JsonParseException2> onProjection,
			Consumer<JsonParseException2> onSort) {
		switch (part) {
		case 1:
			onProjection.accept(this);
			break;
		case 2:
			onSort.accept(this);
			break;
		default:
			onFilter.accept(this);
		}
	}
}
