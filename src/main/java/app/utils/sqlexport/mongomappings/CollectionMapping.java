package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.document.DocNode;
import app.utils.sqlexport.ExportProfile;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import convert.veltavio.SqlFormat;
import t3.utils.sqlexport.naming.SchemaNaming;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;

/**
 * The root of a mapping tree: the collection, mapped to a table of its own. It holds what the
 * mappings below ask their root for: the SQL type profiles by SQL format, the script source that
 * collects the tables, and the listeners that are told of each change in the tree.
 */
public class CollectionMapping extends TableMapping {

    private final String tablePrefix;
    private final int depth;
    private SchemaNaming naming = new SchemaNaming(SqlFormat.MYSQL);
    private final Map<SqlFormat, ExportProfile> profiles = new HashMap<>();
    private ScriptSource scriptSource;
    private final List<MappingChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    /**
     * A mapping of the collection's fields, nested documents embedded in the collection's table,
     * which is named after the collection with the prefix. Depth limits the levels that a later
     * storage mode links to tables of their own; 0 for no limit.
     */
    public CollectionMapping(String name, IdSchema type, String tablePrefix, int depth) {
        this(new SchemaField(null, name, type), tablePrefix, depth);
        RelationMapping relationship = new RelationMapping();
        setRelationship(relationship);
        relationship.setTableName(tablePrefix + name);
        handleEvent(ObjectStorageMode.EMBED_OBJECTS);
    }

    private CollectionMapping(SchemaField column, String tablePrefix, int depth) {
        super(column);
        this.tablePrefix = tablePrefix;
        this.depth = depth;
        for (SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
            profiles.put(format, new ExportProfile(format));
        }
        this.scriptSource = new ScriptSource(profiles.get(naming.getSqlFormat()));
    }

    /** A full copy of the tree, with its own tables. */
    @Override
    public CollectionMapping copy() {
        return fromMap(toMap());
    }

    /**
     * The mapping of the given (rescanned) schema with the settings of this one: fields that are
     * still in the schema keep their mapping, new ones are not mapped.
     */
    public CollectionMapping withSchema(SchemaField schema) {
        Map map = toMap();
        map.put("schema", schema);
        return fromMap(map);
    }

    /**
     * Gives every nested document and array, down to the depth limit, the relationship the mode
     * asks for; deeper ones stay embedded.
     */
    public void setStorageMode(ObjectStorageMode mode) {
        applyStorageMode(this, mode, 1);
        notifyChanged();
    }

    private void applyStorageMode(FieldMappingGroup group, ObjectStorageMode mode, int level) {
        for (FieldMapping child : group.getChildren()) {
            FieldMapping.applyEmbedMode(child, depth == 0 || level <= depth ? mode : ObjectStorageMode.EMBED_OBJECTS);
            if (child instanceof FieldMappingGroup) {
                applyStorageMode((FieldMappingGroup) child, mode, level + 1);
            }
        }
    }

    /** The levels below the collection that a storage mode links to tables of their own; 0 for all. */
    public int getMaxDepth() {
        return depth;
    }

    /** The naming settings of the SQL schema, among them the SQL format the script is written for. */
    public SchemaNaming getExportOptions() {
        return naming;
    }

    public void setNaming(SchemaNaming naming) {
        this.naming = naming;
        refresh();
    }

    public SchemaField getSchemaField() {
        return getColumn();
    }

    public SchemaField getCollection() {
        return getColumn();
    }

    @Override
    public RelationMapping getRelationship() {
        return (RelationMapping) super.getRelationship();
    }

    @Override
    public ScriptSource getScriptSource() {
        return scriptSource;
    }

    /** The SQL type profiles by SQL format. */
    @Override
    public Map getOptions() {
        return profiles;
    }

    /**
     * Takes the given SQL type profiles (by SQL format) for the tree: each typed mapping picks its
     * bindings from them, then the tree is refreshed.
     */
    public void applyOptions(Map options) {
        profiles.putAll(options);
        for (Object element : collectNodes()) {
            ((MappingElement) element).applyProperties(profiles);
        }
        refresh();
    }

    /** Starts over with an empty script source and resolves the tables of the tree again. */
    public void refresh() {
        scriptSource = new ScriptSource(profiles.get(naming.getSqlFormat()));
        collectNodes();
    }

    /** Writes the warnings about the mappings of the tree to the session's log. */
    public void startSession(SqlRecordSession session) {
        exportTo(session);
    }

    /** The rows that the document gives. */
    public LoadResult process(SqlRecordSession session, DocNode document) {
        return read(session, document);
    }

    public void addChangeListener(MappingChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(MappingChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** Tells the listeners of a change, with the names from the root down to the changed mapping. */
    @Override
    public void propagateChange(FieldMapping source) {
        List<String> path = new ArrayList<>();
        for (FieldMapping node = source; node != null && node != this; node = node.getParent()) {
            path.add(0, node.getColumn().getName());
        }
        changeListeners.forEach(listener -> listener.mappingChanged(source, path));
    }

    @Override
    public MappingValidator getValidator() {
        return new CollectionMappingValidator(this, this);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("schema", getColumn());
        map.put("tablePrefix", tablePrefix);
        map.put("depth", depth);
        map.put("sqlFormat", naming.getSqlFormat().name());
        Map<String, Object> profileMaps = new HashMap<>();
        profiles.forEach((format, profile) -> profileMaps.put(format.name(), profile.toMap()));
        map.put("profiles", profileMaps);
        return map;
    }

    public static CollectionMapping fromMap(Map map) {
        CollectionMapping result = new CollectionMapping((SchemaField) map.get("schema"), (String) map.get("tablePrefix"),
                (Integer) map.get("depth"));
        ((Map<String, Map<String, Object>>) map.get("profiles"))
                .forEach((format, profile) -> result.profiles.put(SqlFormat.valueOf(format), ExportProfile.fromMap(profile)));
        if (map.get("sqlFormat") != null) {
            result.naming = new SchemaNaming(SqlFormat.valueOf((String) map.get("sqlFormat")));
        }
        result.loadFromMap(map);
        result.refresh();
        return result;
    }
}
