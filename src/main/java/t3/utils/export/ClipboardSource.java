/*
 * Import source that reads text from the system clipboard on the SWT display thread and caches the
 * first text it finds. Both openReader and length go through readText. Saving records only the
 * type id, so restoring builds a fresh source on the application window's display.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.ClipboardUtil;

public final class ClipboardSource extends SourceDescriptor {

    private static final String CLIPBOARD_ID = "CLIPBOARD";

    private final Display display;

    private ClipboardSource(final Display display) {
        this.display = display;
    }

    public static ClipboardSource create() {
        final Display display = AppWindow.getInstance().getShell().getDisplay();
        return new ClipboardSource(display);
    }

    public static ClipboardSource forDisplay(final Display display) {
        return new ClipboardSource(display);
    }

    private String text = null;

    /**
     * Reads the clipboard synchronously on the display's thread and keeps the result in text. Once
     * text is non-null, later calls return the cached value without touching the clipboard. A null
     * display or non-string content leaves text null, and an exception is logged and also leaves
     * it null.
     */
    public String readText() {

        if(display != null && text == null) {
            display.syncExec(() -> {
                try {
                    Object o = ClipboardUtil.getContents();
                    if (o == null || !(o instanceof String)) return;

                    text = (String) o;
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            });
            // syncExec blocks until the lambda has run, so text is already set by this point.
            return text;
        } else {
            return text;
        }
    }

    public String toString() {
        return "Clipboard";
    }

    public String toDisplayString() {
        return toString();
    }

    @Override
    public Reader openReader() throws IOException {
        String data = readText();
        // An empty clipboard becomes a checked IOException, so callers of openReader get an I/O
        // failure rather than a null reader.
        if (data == null) throw new IOException("no data found in clipboard");
        return new StringReader(data);
    }

    @Override
    public long length() {
        String data = readText();
        if (data == null) throw new RuntimeException("no data found in clipboard");
        return data.length();
    }

    static String getTypeId() {
        return CLIPBOARD_ID;
    }

    public String getType() {
        return CLIPBOARD_ID;
    }

    @Override
    public Map toMap() {
        final Map ret = new HashMap();
        ret.put(TYPE_KEY, getTypeId());
        return ret;
    }

    /**
     * The map holds nothing beyond the type id, so it is ignored and a new source is created from
     * the application window.
     */
    public static ClipboardSource restore(final Map map) {
        return ClipboardSource.create();
    }
}
