/*
 * Base type for import units: holds the shared ConnectionRef target and turns a serialized map
 * back into the right subclass by its type string. Subclasses add to the empty map from toMap, and
 * copy relies on that map round-tripping through fromMap.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

public abstract class ImportUnit {

    protected ConnectionRef target;

    public ConnectionRef getTarget() {
        return target;
    }
    public void setTarget(ConnectionRef target) {
        this.target = target;
    }

    public Map toMap() {
        return new HashMap();
    }

    public abstract String describe();

    /**
     * An explicit type overrides the map's type entry; a missing type throws
     * IllegalStateException, and an unrecognized one throws it with the type as message.
     */
    public static ImportUnit fromMap(String typeAlreadyKnown, Map map) {
        String type;
        if (typeAlreadyKnown == null) {
            type = (String) map.get("type");
            if (type == null)
                throw new IllegalStateException();
        } else type = typeAlreadyKnown;

        ImportUnit importUnit;
        if (type.equals("BSONImportUnit")) {
            importUnit = BsonImportUnit.fromMap(map);
        }
        else if (type.equals("CollectionImportUnit")) {
            importUnit = CollectionImportUnit.fromMap(map);
        }
        else if (type.equals("SqlImportUnit")) {
            importUnit = SqlImportUnit.fromMap(map);
        }
        else if (type.equals("JSONImportUnit")) {
            importUnit = JsonImportUnit.fromMap(map);
        }
        else if (type.equals("CSVImportUnit")) {
            importUnit = CsvImportUnit.fromMap(map);
        }
        else throw new IllegalStateException(type);
        return importUnit;
    }

    // Creates a copy by serializing this unit to a map and reading it back
    public ImportUnit copy() {
        // Only state written by toMap survives the copy.
        return fromMap(null, toMap());
    }
}
