package t3.utils.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;

/**
 * A collection of a Hackolade model file: its database, its name and its fields ("properties",
 * nested for objects). It is migrated from the SQL table of the same name, each field from the
 * column of the same name.
 */
public class HackoladeCollection {

    private final String databaseName;
    private final String collectionName;
    private final JsonObject properties;

    public HackoladeCollection(String databaseName, String collectionName, JsonObject properties) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.properties = properties;
    }

    /**
     * Reads a collection of the model: "collectionName" (or "name"), "dbName" (or "database") and
     * "properties".
     */
    public static HackoladeCollection fromJson(JsonObject json) {
        String name = string(json, "collectionName", string(json, "name", null));
        String db = string(json, "dbName", string(json, "database", null));
        JsonObject properties = json.has("properties") && json.get("properties").isJsonObject()
                ? json.getAsJsonObject("properties") : new JsonObject();
        return new HackoladeCollection(db, name, properties);
    }

    private static String string(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * The mapping: one document per row of the table named like the collection, with a field per
     * property; an object's properties become a nested object.
     */
    public DataModel toDataModel() {
        TableDataset table = new TableDataset(collectionName, null, null, collectionName);
        return new DataModel(new JoinNode(new Join(table, null, new ArrayList<>()), toObject(properties)));
    }

    private UnionNode toObject(JsonObject props) {
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        for (Map.Entry<String, JsonElement> p : props.entrySet()) {
            JsonElement nested = p.getValue().isJsonObject() ? p.getValue().getAsJsonObject().get("properties") : null;
            if (nested != null && nested.isJsonObject()) {
                fields.add(new Pair<>(p.getKey(), toObject(nested.getAsJsonObject())));
            } else {
                fields.add(new Pair<>(p.getKey(), new ColumnRef(new SourceColumn(collectionName, p.getKey()), null)));
            }
        }
        return new UnionNode(fields);
    }
}
