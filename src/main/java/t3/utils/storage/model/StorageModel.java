package t3.utils.storage.model;

import com.thoughtworks.xstream.XStream;

/**
 * The model of the program's local storage, as kept in its XML stores.
 */
public class StorageModel {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void registerConverters(XStream stream) {
        stream.alias("StorageModel", StorageModel.class);
    }
}
