/*
 * Scans a base folder for export files and oplog files and returns them as ExportFileBase entries.
 * Each top-level oplog.bson becomes an OplogEntry; every other child is scanned as a folder, whose
 * files are parsed and paired by secondary name with oplog-flagged files. With validation on, the
 * constructor checks that the base is a readable directory, and the scan skips non-directories and
 * unreadable or folder children. All directory listings go through the overridable openStream.
 */
package t3.utils.export;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

public class OplogFolderScanner {

    private final boolean validate;
    private final List entries = new ArrayList();
    private final Path path;

    /**
     * Runs a validating scan and returns the scanner's own entries list, not a copy.
     */
    public static List scanFolder(final String basePath) throws IOException {
        final OplogFolderScanner scanner = new OplogFolderScanner(basePath);
        scanner.scan();
        return scanner.getEntries();
    }

    private OplogFolderScanner(final String basePath) throws IOException {
        this(basePath, true);
    }

    OplogFolderScanner(final String basePath, final boolean validate) throws IOException {

        // normalize removes "." and ".." segments before the checks and before the path is passed
        // to each OplogEntry as its base.
        this.path = Paths.get(basePath).normalize();
        this.validate = validate;

        if (validate) {
            File base = this.path.toFile();

            if (!base.exists()) {
                throw new IOException("folder does not exist " + base);
            }
            if (!base.isDirectory()) {
                throw new IOException("file is not a directory " + base);
            }
            if (!base.canRead()) {
                throw new IOException("cannot read " + base);
            }
        }
    }

    List getEntries() {
        return entries;
    }

    protected void scan() throws IOException {
        // Clearing first means a second call to scan rebuilds the list instead of adding
        // duplicates.
        entries.clear();

        try (DirectoryStream<Path> directoryStream = openStream(path)) {

            for (Path path1 : directoryStream) {
                // Takes the last path element, for example "oplog.bson" from base/oplog.bson.
                final String filename = path1.getName(path1.getNameCount() - 1).toString();
                // a top-level oplog.bson is an entry of its own, everything else is scanned as a folder
                if (filename.equals("oplog.bson") && (!validate || path1.toFile().isFile())) {
                    // With validation off the name alone decides, so any child named oplog.bson
                    // becomes an entry whether or not it is a regular file.
                    entries.add(new OplogEntry(path, filename, path1));
                } else {
                    entries.addAll(collectEntries(path1));
                }
            }
        }

    }

    /**
     * Returns the non-oplog files of folder p whose secondary name also belongs to an
     * oplog-flagged file with the same isFlagged value, with their labels URL-decoded. Under
     * validation a non-directory gives an empty list. An IOException while listing is logged at
     * debug level, not thrown.
     */
    private List collectEntries(final Path p) {

        if (validate) {
            if (!p.toFile().isDirectory()) {
                return Collections.emptyList();
            }
        }

        final List ret = new ArrayList();
        try (
                DirectoryStream<Path> directoryStream = openStream(p);
        ) {
            final Map<String, ExportFileBase> map = new HashMap<>();
            final Map<String, ExportFileBase> oplog = new HashMap<>();

            for (Path path1 : directoryStream) {

                if (validate) {

                    if (!path1.toFile().canRead()) {
                        continue;
                    }
                    if (path1.toFile().isDirectory()) {
                        continue;
                    }
                }

                try {
                    final ExportFileBase base = ExportFileBase.create(path1);
                    if (base.oplogFlag) {
                        // Keyed by secondary name, so two files with the same name and oplog flag
                        // overwrite each other and only the last one listed is kept.
                        oplog.put(base.getSecondaryName(), base);
                    } else {
                        map.put(base.getSecondaryName(), base);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }

            // keep only entries that have a counterpart with the same flag
            map.entrySet().stream()
                    .filter(e -> {
                        // Example: a data file "a" and an oplog file "a" with equal isFlagged are
                        // kept. A data file with no oplog partner, or whose partner differs in
                        // isFlagged, is dropped. Only the data side is returned.
                        final ExportFileBase sec = (ExportFileBase) oplog.get(e.getKey());
                        return sec != null && sec.isFlagged() == ((ExportFileBase) e.getValue()).isFlagged();
                    })
                    .map(Map.Entry::getValue)
                    .forEach(ret::add);

        } catch (IOException e) {
            Logger.debug(e, "Problem accessing {0}", p);
        }

        ret.forEach((Consumer<ExportFileBase>) base -> {
            try {
                // Decodes percent escapes and '+' in the secondary name, so "my%20coll" becomes
                // "my coll". UTF-8 is a standard charset, so the checked encoding exception does
                // not occur.
                base.setLabel(URLDecoder.decode(base.getSecondaryName(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        });

        return ret;
    }

    /**
     * Listing hook used by both scan and collectEntries; subclasses can replace it to supply their
     * own directory contents.
     */
    protected DirectoryStream<Path> openStream(final Path path) throws IOException {
        return Files.newDirectoryStream(path);
    }
}
