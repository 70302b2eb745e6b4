/*
 * Feeds AbstractJsonValidator with text from a file: the constructor opens the file at once and
 * records its size as totalLength, readChunk returns successive blocks, and an empty string ends
 * the input.
 */
package t3.utils.dataio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the file as UTF-8 in blocks of 64 Ki characters, so no character is split between blocks.
 */
public class FileChunkReader extends AbstractJsonValidator {
    private String filePath;
    private InputStream stream = null;
    private Reader reader = null;
    /**
     * One buffer is reused for every read; each chunk is copied into a new String, so earlier
     * chunks are not overwritten.
     */
    private char[] chars = new char[65536];

    public FileChunkReader(String filePath) throws FileNotFoundException {
        this.filePath = filePath;
        this.openFile();
    }

    private void openFile() throws FileNotFoundException {
        File file = new File(this.filePath);
        // File.length counts bytes, while the validator advances currentOffset by characters
        // consumed.
        this.totalLength = file.length();
        this.currentOffset = 0;
        this.stream = new FileInputStream(file);
        this.reader = new InputStreamReader(this.stream, StandardCharsets.UTF_8);
    }

    @Override
    protected String readChunk() {
        try {
            int len = this.reader.read(this.chars);
            // read returns -1 at end of file, which becomes the empty string the validator takes
            // as the end.
            return len <= 0?"":new String(this.chars, 0, len);
        } catch (IOException readError) {
            // A read error also yields the empty string, so the validator stops as if the file had
            // ended.
            return "";
        }
    }

    @Override
    public boolean close() {
        // false is returned only when closing the stream throws.
        if(this.stream != null) {
            try {
                this.stream.close();
            } catch (Exception closeError) {
                return false;
            }
        }

        return true;
    }
}
