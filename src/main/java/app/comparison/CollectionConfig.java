/*
 * Holds where one side of a comparison reads its documents: a connection id, database and
 * collection names, and a filter query and projection text that both default to "{}". Instances
 * round-trip through a LinkedHashMap. toMap writes version "6" with every stored field and fromMap
 * rebuilds from that form. fromLegacyMap accepts older maps marked "5.0.0" that carry no
 * connection id and takes the id as an argument. Each constructor call looks up a display name in
 * the ConnectionManager, so copy and both readers refresh that name, and registerConverters gives
 * the fields short XStream aliases.
 */
package app.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.maps.MapUtil;

/**
 * Contains the configuration data for all-or-part of a collection
 */
public class CollectionConfig {

    // format version written by toMap
    private static final String jh = "6";

    // default filter query
    public static final String jf = "{}";
    // default projection
    public static final String jg = "{}";

    private final UUID connectionId;
    /**
     * Display name resolved once in the constructor; it is left out of toMap, equals and hashCode,
     * so it never affects identity or the stored form.
     */
    private final String connectionName;
    // database name
    private final String ej;
    // collection name
    private final String ek;

    // filter query
    private String jk;
    // projection fields
    private String jl;

    public CollectionConfig(UUID connectionId,
                     String databaseName,
                     String collectionName,
                     String filterQuery,
                     String projectionFields) {

        this.connectionId = connectionId;
        this.ej = databaseName;
        this.ek = collectionName;
        this.jk = filterQuery;
        this.jl = projectionFields;

        // The name is looked up only at construction, so a config built while its connection is
        // unknown keeps the placeholder text even if the connection is added later.
        Connection2 conn = ConnectionManager.getInstance().getConnection(connectionId);
        if (conn != null) {
            connectionName = conn.getName();
        } else {
            connectionName = "Connection not found";
        }
    }

    /**
     * Copies by writing a map and reading it back through fromMap, so the copy has the same ids,
     * names and query strings and a freshly looked-up connection name.
     */
    public CollectionConfig copy() {
        return CollectionConfig.fromMap(this.toMap());
    }

    /**
     * Build a config data from the file/DB friendly map of values.
     *
     * @return - the config data
     * @throws IllegalStateException (as thrown by {@link MapUtil#findMissingKeys(Set, Map)}
     */
    public static CollectionConfig fromMap(Map map) throws IllegalStateException {

        // Only these four keys are required; filterQuery and projectionFields fall back to jf and
        // jg when absent, and the VERSION value itself is not checked here.
        Set<String> missingFields =
                MapUtil.findMissingKeys(Sets.newHashSet("VERSION",
                        "connectionId", "databaseName", "collectionName"), map);

        if (! missingFields.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missingFields);
        }

        // The casts expect the types toMap writes, a UUID and Strings; any other type fails with
        // ClassCastException.
        UUID connectionId = (UUID) map.get("connectionId");
        String dbName = (String) map.get("databaseName");
        String collName = (String) map.get("collectionName");
        // containsKey, not a null check, decides the default, so a key present with a null value
        // yields a null filter rather than "{}".
        String queryStr = map.containsKey("filterQuery") ? (String) map.get("filterQuery") : jf;
        String projectionFields = map.containsKey("projectionFields") ? (String) map.get("projectionFields") : jg;

        return new CollectionConfig(connectionId, dbName, collName, queryStr, projectionFields);

    }

    /**
     * Reads the older map form, which has no connectionId key; the caller supplies the id, and it
     * may be null, in which case the name becomes the placeholder.
     */
    public static CollectionConfig fromLegacyMap(Map map, @Nullable UUID connectionId) throws IllegalStateException {

        final Set<String> missingFields =
                MapUtil.findMissingKeys(Sets.newHashSet("VERSION", "databaseName", "collectionName"), map);

        if (! missingFields.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missingFields);
        }

        Object versionObject = map.get("VERSION");
        String dbName = (String) map.get("databaseName");
        String collName = (String) map.get("collectionName");
        String queryStr = map.containsKey("filterQuery") ? (String) map.get("filterQuery") : jf;
        String projectionFields = map.containsKey("projectionFields") ? (String) map.get("projectionFields") : jg;

        // Only the exact value "5.0.0" is accepted; for example "6" as written by toMap is
        // rejected with IllegalStateException.
        if (versionObject.equals("5.0.0")) {
            return new CollectionConfig(connectionId, dbName, collName, queryStr, projectionFields);
        } else {
            throw new IllegalStateException("Unsupported configuration format: " + versionObject);
        }
    }

    /**
     * The LinkedHashMap keeps the keys in this written order in the stored form.
     */
    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("VERSION", jh);
        map.put("connectionId", connectionId);
        map.put("databaseName", ej);
        map.put("collectionName", ek);
        map.put("filterQuery", jk);
        map.put("projectionFields", jl);

        return map;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabaseName() {
        return ej;
    }

    public String getCollectionName() {
        return ek;
    }

    public String getFilterQuery() {
        return jk;
    }

    public void setFilterQuery(String filterQuery) {
        this.jk = filterQuery;
    }

    public String getProjectionFields() {
        return jl;
    }

    public void setProjectionFields(String projectionFields) {

        // A null projection is stored as the default "{}", so after this setter
        // getProjectionFields is non-null; setFilterQuery stores whatever it is given.
        if (projectionFields == null) {
            projectionFields = jg;
        }
        this.jl = projectionFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CollectionConfig that = (CollectionConfig) o;
        // connectionName is not compared, so configs that differ only in display name are equal,
        // which matches hashCode.
        if (!Objects.equals(connectionId, that.connectionId)) {
            return false;
        }
        if (!Objects.equals(ek, that.ek)) {
            return false;
        }
        if (!Objects.equals(ej, that.ej)) {
            return false;
        }
        if (!Objects.equals(jk, that.jk)) {
            return false;
        }
        if (!Objects.equals(jl, that.jl)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, ej, ek, jk, jl);
    }

    @Override
    public String toString() {
        return "CollectionConfigData{" +
                ", connectionName='" + connectionName + '\'' +
                ", databaseName='" + ej + '\'' +
                ", collectionName='" + ek + '\'' +
                ", filterQuery='" + jk + '\'' +
                '}';
    }

    public static void registerConverters(XStream xStream) {

        // Each getDeclaredField lookup throws NoSuchFieldException if that field name no longer
        // exists; the error is logged and the aliases after the failing lookup are not registered.
        try {
            Class clazz = CollectionConfig.class;
            xStream.aliasField("dF", CollectionConfig.class,
                    clazz.getDeclaredField("jf").getName());
            xStream.aliasField("dG", CollectionConfig.class,
                    clazz.getDeclaredField("jg").getName());
            xStream.aliasField("dH", CollectionConfig.class,
                    clazz.getDeclaredField("jh").getName());
            xStream.aliasField("dI", CollectionConfig.class,
                    clazz.getDeclaredField("ej").getName());
            xStream.aliasField("dJ", CollectionConfig.class,
                    clazz.getDeclaredField("ek").getName());
            xStream.aliasField("dK", CollectionConfig.class,
                    clazz.getDeclaredField("jk").getName());
            xStream.aliasField("dL", CollectionConfig.class,
                    clazz.getDeclaredField("jl").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
