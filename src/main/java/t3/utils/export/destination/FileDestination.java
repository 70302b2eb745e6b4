/*
 * Writes exported text as UTF-8 to a file and creates any missing parent directories on open. The
 * path is made absolute at construction, so the display string and log show the full location.
 * open must come before any append, because the writer is created there. close does nothing if
 * open never ran.
 */
package t3.utils.export.destination;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

public final class FileDestination implements ExportDestination {

    private final Path path;
    private BufferedWriter writer = null;

    public FileDestination(Path path) {
        this.path = path.toAbsolutePath();
    }

    public FileDestination(String path) {
        this(Paths.get(path));
    }

    @Override
    public void open() throws IOException {
        //
        // Create directories if necessary
        if (this.path.getParent() != null) {
            // If the directories cannot be created, opening the stream below throws.
            this.path.getParent().toFile().mkdirs();
        }

        // FileOutputStream opens an existing file from the start, so earlier contents are
        // replaced, not extended.
        this.writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(this.path.toFile()), "UTF-8"));
        Logger.debug("Successfully created/opened {0}", this.path);
    }

    @Override
    public void close() throws IOException {
        // The writer is still null when open was never called or failed, so close is skipped.
        if (this.writer != null) {
            this.writer.close();
        }
    }

    @Override
    public String getDisplayString() {
        return "export file '" + this.path + "'";
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException {
        return this.writer.append(csq);
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        return this.writer.append(csq, start, end);
    }

    @Override
    public Appendable append(char c) throws IOException {
        return this.writer.append(c);
    }

}
