package t3.utils.export;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Import source or export target backed by a file on disk. The field names are the ones that
 * stored script jobs alias (see ScriptJob), so they must stay as they are.
 */
public final class FileSource extends SourceDescriptor {

    private static final String FILE_ID = "FILE";
    private static final String PATH_KEY = "path";

    /** The file path as text. */
    private final String auM;
    /** The charset the file is read with. */
    private final String bOo;

    private FileSource(final String path) {
        this.auM = path;
        this.bOo = StandardCharsets.UTF_8.name();
    }

    public static FileSource fromPath(final Path path) {
        return new FileSource(path.toString());
    }

    public static FileSource of(final Path path) {
        return fromPath(path);
    }

    public static FileSource fromString(final String path) {
        return new FileSource(path);
    }

    public Path getPath() {
        return Paths.get(auM);
    }

    /**
     * Reads the file from past its byte order mark, when it starts with one (as files saved by
     * Windows programs do).
     */
    @Override
    public Reader openReader() throws IOException {
        BufferedReader reader = Files.newBufferedReader(getPath(), java.nio.charset.Charset.forName(bOo));
        try {
            reader.mark(1);
            if (reader.read() != '\ufeff') {
                reader.reset();
            }
        } catch (IOException e) {
            try {
                reader.close();
            } catch (IOException s) {
                e.addSuppressed(s);
            }
            throw e;
        }
        return reader;
    }

    /**
     * The file size in bytes.
     */
    @Override
    public long length() {
        try {
            return Files.size(getPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return auM;
    }

    @Override
    public String toDisplayString() {
        return toString();
    }

    static String getTypeId() {
        return FILE_ID;
    }

    @Override
    public String getType() {
        return FILE_ID;
    }

    @Override
    public Map toMap() {
        final Map ret = new HashMap();
        ret.put(TYPE_KEY, getTypeId());
        ret.put(PATH_KEY, auM);
        return ret;
    }

    public static FileSource restore(final Map map) {
        return new FileSource((String) map.get(PATH_KEY));
    }
}
