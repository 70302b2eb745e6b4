/*
 * Adapts an Appendable to the LineSink used by the JSON document writer. Strings pass through
 * unchanged, and every line ends with a single '\n' whatever the platform.
 */
package t3.utils.export.textwriter;

import java.io.IOException;

import t3.utils.export.formatoptions.LineSink;

class AppendableLineSink implements LineSink {
    /**
     * delegate
     */
    final Appendable out;
    final JsonWriter parent;

    AppendableLineSink(JsonWriter parent, Appendable out) {
        this.parent = parent;
        this.out = out;
    }

    @Override
    public void write(String string) throws IOException {
        this.out.append(string);
    }

    @Override
    public void newLine() throws IOException {
        this.out.append('\n');
    }
}
