/*
 * Serves the clipboard as an export target. It reads the text once on the UI thread through
 * Display.syncExec and keeps it for later calls.
 */
package t3.utils.export;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtil;

public final class ClipboardExportTarget extends ValueHolder
{
	private String cachedText = null;

	private ClipboardExportTarget(Display value)
	{
		super(value);
	}

	@Override
	public void appendTo(StringBuilder builder)
	{
		builder.append("Save to clipboard\n");
	}

	public static ClipboardExportTarget create(Display display)
	{
		return new ClipboardExportTarget(display);
	}

	public String getClipboardText()
	{
		// Reads only when a display exists and nothing is cached yet. A non-string result or a
		// failed read leaves the cache null, so the next call reads again.
		if (this.value != null && this.cachedText == null) {
			((Display)this.value).syncExec(() -> {
				try {
					Object clipText = ClipboardUtil.getContents();
					if (clipText == null || !(clipText instanceof String)) {
						return;
					}

					this.cachedText = (String)clipText;
				} catch (Exception ex) {
					Logger.error(ex);
				}
			});

			return this.cachedText;
		}

		return this.cachedText;
	}

	@Override public String toString()
	{
		return "Clipboard";
	}
}
