/*
 * Converts the option tree to a document and looks only at its storageEngine entry: an absent
 * entry passes, anything but a document fails, and so does any engine whose settings are not a
 * document.
 */
package t3.eldanex.gui.index.validation;

import java.util.Optional;

import org.bson.Document;

import app.utils.document.RootNode;
import t3.utils.stream.CommandBuilder;

/**
 * Checks the storageEngine option: a document of storage engine names and their settings.
 */
public final class StorageEngineValidator {

    private StorageEngineValidator() {
    }

    public static Optional<String> validate(RootNode root) {
        Document options = CommandBuilder.toDocument(root);
        if (options.containsKey("storageEngine")) {
            Object engine = options.get("storageEngine");
            if (!(engine instanceof Document)) {
                return Optional.of("The storage engine option must be a document, such as { wiredTiger: { } }.");
            }
            // Engine names are not checked, and an empty storageEngine document has no values, so
            // it passes.
            for (Object settings : ((Document) engine).values()) {
                if (!(settings instanceof Document)) {
                    return Optional.of("The settings of each storage engine must be a document.");
                }
            }
        }
        return Optional.empty();
    }
}
