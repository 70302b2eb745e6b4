package app.task;

import org.eclipse.swt.layout.GridData;

/**
 * The size a widget asks its grid layout for: the width and height it prefers and the height it
 * never shrinks below.
 */
public final class SizeHints {

	private final int widthHint;
	private final int heightHint;
	private final int minimumHeight;

	private SizeHints(int widthHint, int heightHint, int minimumHeight) {
		this.widthHint = widthHint;
		this.heightHint = heightHint;
		this.minimumHeight = minimumHeight;
	}

	public static SizeHints of(int widthHint, int heightHint, int minimumHeight) {
		return new SizeHints(widthHint, heightHint, minimumHeight);
	}

	/**
	 * Layout data that fills the cell and carries these hints.
	 */
	GridData toGridData() {
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.widthHint = widthHint;
		data.heightHint = heightHint;
		data.minimumHeight = minimumHeight;
		return data;
	}
}
