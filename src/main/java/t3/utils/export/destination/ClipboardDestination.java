/*
 * Collects exported text in memory and copies it to the system clipboard when the export closes.
 * open must run before any append, because it creates the buffer the append methods write into.
 * close takes the buffered text and schedules the copy on the shell's display thread, so a failure
 * shows up in an error dialog and is not thrown to the caller.
 */
package t3.utils.export.destination;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.widgets.Shell;

import app.utils.ClipboardUtil;
import t3.utils.gui.dialogs.DialogUtils;

public final class ClipboardDestination implements ExportDestination {

    private final Shell shell;
    private StringWriter buffer;

    public ClipboardDestination(Shell shell) {
        this.shell = shell;
    }

    @Override
    public void open() {
        this.buffer = new StringWriter();
    }

    @Override
    public void close() {
        final String str = this.buffer.toString();
        // The copy runs later on the UI thread, so close returns before the clipboard holds the
        // text; the string is captured first so the task has its own copy.
        this.shell.getDisplay().asyncExec(() -> {
            try {
                ClipboardUtil.copyText(str);
            } catch (Exception e) {
                DialogUtils.showError(
                        this.shell,
                        "Export Documents",
                        "Couldn't export to clipboard",
                        e);
            }
        });
    }

    @Override
    public String getDisplayString() {
        return "clipboard";
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException {
        return this.buffer.append(csq);
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        return this.buffer.append(csq, start, end);
    }

    @Override
    public Appendable append(char c) throws IOException {
        return this.buffer.append(c);
    }
}
