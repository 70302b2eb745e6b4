package app.utils.docsview;

/**
 * The widest a table column may grow when its width follows its content, in pixels; OFF sets no
 * limit.
 */
public final class SizeLimitMode {

	public static final SizeLimitMode OFF = new SizeLimitMode(0);

	private final int sizeLimit;

	public SizeLimitMode(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public boolean isOff() {
		return sizeLimit <= 0;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}
}
