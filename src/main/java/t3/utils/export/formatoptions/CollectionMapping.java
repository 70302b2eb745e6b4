/*
 * Holds a source and a target database/collection pair, turning null parts into empty strings so
 * every getter and derived string is non-null. toMap and fromMap convert it to and from a plain
 * map under four fixed keys, and both string forms join database and collection with a dot.
 */
package t3.utils.export.formatoptions;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public class CollectionMapping {

    private String sourceCollection;
    private String targetCollection;
    private String sourceDatabase;
    private String targetDatabase;

    /**
     * Argument order is source database, source collection, target database, target collection,
     * which is not the order the fields are declared in.
     */
    public CollectionMapping(String sourceDatabase, String sourceCollection, String targetDatabase, String targetCollection) {
        this.sourceCollection = Strings.nullToEmpty(sourceCollection);
        this.targetCollection = Strings.nullToEmpty(targetCollection);
        this.sourceDatabase = Strings.nullToEmpty(sourceDatabase);
        this.targetDatabase = Strings.nullToEmpty(targetDatabase);
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public java.util.Map toMap() {
        java.util.Map data = new HashMap();
        data.put("sourceDatabase", sourceDatabase);
        data.put("sourceCollection", sourceCollection);
        data.put("targetDatabase", targetDatabase);
        data.put("targetCollection", targetCollection);
        return data;
    }

    /**
     * A missing key gives null and becomes an empty string; a present value that is not a String
     * throws ClassCastException at the cast.
     */
    public static CollectionMapping fromMap(java.util.Map data) {
        return new CollectionMapping(Strings.nullToEmpty((String) data.get("sourceDatabase")),
                Strings.nullToEmpty((String) data.get("sourceCollection")),
                Strings.nullToEmpty((String) data.get("targetDatabase")),
                Strings.nullToEmpty((String) data.get("targetCollection")));
    }

    /**
     * Source database "shop" and collection "orders" give "shop.orders"; with both empty the
     * result is ".".
     */
    public String getSourceNamespace() {
        return sourceDatabase + "." + sourceCollection;
    }

    @Override
    public String toString() {
        return sourceDatabase + "." + sourceCollection + "\u2192" + targetDatabase + "." + targetCollection;
    }
}
