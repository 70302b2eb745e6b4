/*
 * Keeps exported text in memory so the caller can read it back with getValue after the export.
 * Each open starts a fresh buffer and drops earlier text. close leaves the buffer in place, so
 * getValue still works after it.
 */
package t3.utils.export.destination;

import java.io.StringWriter;

public class StringDestination implements ExportDestination {

    private StringWriter buffer;

    @Override
    public void open() {
        this.buffer = new StringWriter();
    }

    public String getValue() {
        return this.buffer.toString();
    }

    @Override
    public void close() {
    }

    @Override
    public String getDisplayString() {
        return "to string";
    }

    @Override
    public Appendable append(CharSequence csq) {
        return this.buffer.append(csq);
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) {
        return this.buffer.append(csq, start, end);
    }

    @Override
    public Appendable append(char c) {
        return this.buffer.append(c);
    }
}
