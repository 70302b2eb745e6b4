package t3.utils.typescript;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import app.utils.ScriptHost;

class TypeScriptEngine$LibFunctions implements ScriptHost {

    private final VirtualFileSystem virtualFileSystem;

    TypeScriptEngine$LibFunctions (VirtualFileSystem virtualFileSystem) {
        this.virtualFileSystem = virtualFileSystem;
    }

    public Object currentWorkingDirectory () {
        // user.dir is the JVM's working directory.
        return System.getProperty("user.dir");
    }

    /**
     * Reads the contents of the given file.
     * First tries to load the file from the virtual file system.
     * Then tries to load the file by its path.
     * Then tries to load the file from the bundled resources.
     * @param fileName the name of the file to read
     * @return the contents of the file
     */
    public Object readFileContents (String fileName) {
        // always try to load cached file first
        if (virtualFileSystem.containsFile(fileName)) {
            // A cached file is returned without touching disk, so later changes on disk are not
            // seen.
            return virtualFileSystem.readFile(fileName);
        }

        try {
            File f = new File(fileName);
            if (f.exists()) {
                String fileContents = FileUtils.readFileToString(f, StandardCharsets.UTF_8);
                // Cached under the name exactly as given, so the same file reached by a different
                // path string is read again.
                virtualFileSystem.writeFile(fileName, fileContents);
                return fileContents;
            }

            // Resources are looked up in the package folder: "x.js" resolves to
            // "/t3/utils/typescript/x.js".
            try (InputStream inputStream = TypeScriptEngine.class.getResourceAsStream("/t3/utils/typescript/" + fileName)) {
                if (inputStream != null) {
                    String fileContents = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                    virtualFileSystem.writeFile(fileName, fileContents);
                    return fileContents;
                }
            }
        } catch (IOException e) {
            // ignored
        }

        // we couldn't load the file at all
        return null;
    }
}
