package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Reads and writes the system clipboard. Each call opens a clipboard on the UI thread's display
 * and disposes it afterwards.
 */
public class ClipboardUtil {

	private ClipboardUtil() {
	}

	/**
	 * Puts the data on the clipboard; data and transfers pair up by position.
	 */
	public static void setContents(Object[] data, Transfer[] transfers) {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(data, transfers);
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Puts the text on the clipboard as plain text. Empty text is not copied (SWT refuses it).
	 */
	public static void copy(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
	}

	public static void copyText(String text) {
		copy(text);
	}

	public static void copyToClipboard(String text) {
		copy(text);
	}

	public static void setText(String text) {
		copy(text);
	}

	public static void formatText(String text) {
		copy(text);
	}

	public static void toText(String text) {
		copy(text);
	}

	/**
	 * The clipboard's contents in the given transfer type, or null when there are none.
	 */
	public static Object getContents(Transfer transfer) {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			return clipboard.getContents(transfer);
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * The clipboard's plain text, or null when it holds none.
	 */
	public static Object getContents() {
		return getContents(TextTransfer.getInstance());
	}

	public static String getText() {
		return (String) getContents(TextTransfer.getInstance());
	}
}
