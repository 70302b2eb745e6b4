/*
 * Holds, as a process-wide singleton, the option sets of shell tools keyed by a string. On
 * creation it reads a bundled help-output resource line by line as UTF-8, parses the lines with
 * MongoTool.parseOptions, and stores the result under the data directory path. If the resource is
 * missing or reading fails, an error is logged and the map stays empty, so hasOptions returns
 * false for that key. Other entries can be added later through putOptions.
 */
package app.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;
import t3.utils.auth.AuthManager;

/**
 * Loads the supported options of the bundled mongosh from a resource file.
 */
public class MongoshOptions {
    /**
     * Created eagerly when the class is first loaded, so the resource is read once.
     */
    private static final MongoshOptions INSTANCE = new MongoshOptions();
    private final Map optionsByVersion;

    private MongoshOptions() {
        optionsByVersion = new HashMap();
        // The resource path is absolute, so it is resolved from the classpath root rather than
        // relative to AuthManager's package.
        InputStream file = AuthManager.class.getResourceAsStream("/t3/dataman/mongodb/helpCommandOutputBundledMongosh");
        if (null == file) {
            Logger.error("Failed to access the file with the supported options for the bundled mongosh.");
            return;
        }

        List lines = new ArrayList();
        String line;
        // Both the stream and the reader are closed by try-with-resources, even when reading
        // fails.
        try (InputStream stream = file;
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("Encountered an unsupported encoding while reading supported options for bundled mongosh.");
            return;
        } catch (IOException e) {
            Logger.error("An IO error occurred while reading supported options for bundled mongosh.");
            return;
        }

        Set options = MongoTool.parseOptions(lines);
        // the options are keyed by the data directory
        String optionsAccessKey = AppDataLocations.getDataDirectory().toString();
        this.putOptions(optionsAccessKey, options);
    }

    public static MongoshOptions getInstance() {
        return INSTANCE;
    }

    public boolean hasOptions(String key) {
        return this.optionsByVersion.containsKey(key);
    }

    public Set getOptions(String key) {
        // Returns null when no options are stored for the key.
        return (Set) this.optionsByVersion.get(key);
    }

    public void putOptions(String key, Set options) {
        this.optionsByVersion.put(key, options);
    }
}
