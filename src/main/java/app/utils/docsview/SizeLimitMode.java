package app.utils.docsview;

/**
 * How the table view sizes its columns to their content: OFF keeps the widths stored for the
 * fields; otherwise the widths follow the content, and in compact mode no column grows wider than
 * the size limit, in pixels.
 */
public final class SizeLimitMode {

	public static final SizeLimitMode OFF = new SizeLimitMode(false, 0);

	private final boolean compact;
	private final int sizeLimit;

	public SizeLimitMode(boolean compact, int sizeLimit) {
		this.compact = compact;
		this.sizeLimit = sizeLimit;
	}

	public boolean isOff() {
		return this == OFF;
	}

	public boolean isCompact() {
		return compact;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}
}
