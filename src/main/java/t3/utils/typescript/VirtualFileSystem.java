package t3.utils.typescript;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * An in-memory cache of file contents read by the TypeScript language service.
 */
class VirtualFileSystem {

    /**
     * Keys are held weakly, so an entry may vanish after garbage collection once its path string
     * is no longer referenced elsewhere. Treat a missing file as a normal cache miss.
     */
    private final Map files = new WeakHashMap();

    public VirtualFileSystem () {

    }

    /**
     * Checks whether the given path is contained in the virtual file system.
     * @param path the path to check
     * @return true if the virtual file system contains the path
     */
    public boolean containsFile (String path) {
        return files.containsKey(path);
    }

    /**
     * Reads a file from the virtual file system.
     * @param path the path of the file
     * @return the source code of the file, null if the file is not in the virtual file system
     */
    public String readFile (String path) {
        return (String) files.get(path);
    }

    /**
     * Writes a file into the virtual file system overwriting any existing content.
     * @param path the path of the file
     * @param content the source code to put into the file
     */
    public void writeFile (String path, String content) {
        files.put(path, content);
    }

    /**
     * Deletes a file from the virtual file system.
     * @param path the path of the file
     */
    public void deleteFile (String path) {
        files.remove(path);
    }
}
