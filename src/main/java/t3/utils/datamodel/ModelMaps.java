/*
 * Converts a data model's node tree to nested maps and lists and back. node and toNode recurse
 * through joins, unions and column references, while join, source and keys do the same for a
 * join's datasets and key pairs. Every map is a LinkedHashMap, so keys always come out in the same
 * order and equal models give equal maps. Each join and condition writes its dataset in full, so
 * reading back builds a separate Dataset object for every place a dataset appears.
 */
package t3.utils.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

import app.utils.document.FieldType;

/**
 * Writes a data model as plain maps and lists (for saving and for comparing two models) and reads
 * it back.
 */
final class ModelMaps {

    private ModelMaps() {
    }

    /**
     * Any node that is neither a JoinNode nor a UnionNode is cast to ColumnRef, so another
     * ModelNode type throws ClassCastException here.
     */
    static Map<String, Object> node(ModelNode node) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (node instanceof JoinNode) {
            map.put("type", "join");
            map.put("join", join(((JoinNode) node).getJoin()));
            // A join that builds nothing is written with a null child, which toNode turns back
            // into a null child.
            map.put("child", ((JoinNode) node).getChild() == null ? null : node(((JoinNode) node).getChild()));
        } else if (node instanceof UnionNode) {
            // Fields are written as a list of name and node entries rather than a map keyed by
            // name, so their order and any repeated names survive the round trip.
            List<Object> fields = new ArrayList<>();
            for (Pair<String, ModelNode> field : ((UnionNode) node).getFields()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("name", field.getKey());
                entry.put("node", node(field.getValue()));
                fields.add(entry);
            }
            map.put("type", "union");
            map.put("fields", fields);
        } else {
            ColumnRef column = (ColumnRef) node;
            map.put("type", "column");
            map.put("dataset", column.getSourceColumn().getDatasetName());
            map.put("column", column.getSourceColumn().getColumnName());
            // The field type is stored by its enum name and read back with FieldType.valueOf; a
            // null type stays null.
            map.put("fieldType", column.getFieldType() == null ? null : column.getFieldType().name());
        }
        return map;
    }

    static ModelNode toNode(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        // Only "join" and "union" are checked; every other type string is read as a column
        // reference.
        switch ((String) map.get("type")) {
        case "join":
            return new JoinNode(toJoin((Map<String, Object>) map.get("join")), toNode((Map<String, Object>) map.get("child")));
        case "union":
            List<Pair<String, ModelNode>> fields = new ArrayList<>();
            // These unchecked casts expect exactly the shapes that node writes; other input fails
            // with a ClassCastException.
            for (Map<String, Object> entry : (List<Map<String, Object>>) map.get("fields")) {
                fields.add(new Pair<>((String) entry.get("name"), toNode((Map<String, Object>) entry.get("node"))));
            }
            return new UnionNode(fields);
        default:
            String type = (String) map.get("fieldType");
            return new ColumnRef(new SourceColumn((String) map.get("dataset"), (String) map.get("column")),
                    type == null ? null : FieldType.valueOf(type));
        }
    }

    private static Map<String, Object> join(Join join) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("source", source(join.getRightSource()));
        map.put("left", join.getLeftDatasetId());
        map.put("keys", keys(join.getKeys()));
        List<Object> conditions = new ArrayList<>();
        for (JoinCondition condition : join.getConditions()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("dataset", condition.getDatasetId());
            entry.put("source", source(condition.getSource()));
            entry.put("keys", keys(condition.getKeys()));
            conditions.add(entry);
        }
        map.put("conditions", conditions);
        return map;
    }

    private static Join toJoin(Map<String, Object> map) {
        // For example, keys [["id", "order_id"]] become one JoinKey whose parent column is "id"
        // and whose child column is "order_id".
        Join join = new Join(toSource((Map<String, Object>) map.get("source")), (String) map.get("left"), toKeys(map.get("keys")));
        for (Map<String, Object> entry : (List<Map<String, Object>>) map.get("conditions")) {
            join.getConditions().add(new JoinCondition((String) entry.get("dataset"),
                    toSource((Map<String, Object>) entry.get("source")), toKeys(entry.get("keys"))));
        }
        return join;
    }

    private static List<Object> keys(List<JoinKey> keys) {
        List<Object> list = new ArrayList<>();
        for (JoinKey key : keys) {
            // Each key is written as a two-element list, parent column first. List.of rejects null
            // elements, so a key with a null column throws NullPointerException.
            list.add(List.of(key.getParentColumn(), key.getChildColumn()));
        }
        return list;
    }

    private static List<JoinKey> toKeys(Object list) {
        List<JoinKey> keys = new ArrayList<>();
        for (List<String> pair : (List<List<String>>) list) {
            keys.add(new JoinKey(pair.get(0), pair.get(1)));
        }
        return keys;
    }

    private static Map<String, Object> source(Dataset source) {
        Map<String, Object> map = new LinkedHashMap<>();
        // The kind written below tells toSource which Dataset subclass to build; the name is kept
        // for every kind.
        map.put("name", source.getName());
        if (source instanceof TableDataset) {
            map.put("kind", "table");
            map.put("schema", ((TableDataset) source).getSchema());
            map.put("table", ((TableDataset) source).getTable());
            map.put("alias", ((TableDataset) source).getAlias());
        } else if (source instanceof Query) {
            map.put("kind", "query");
            map.put("sql", ((Query) source).getSql());
        } else {
            map.put("kind", "placeholder");
        }
        return map;
    }

    private static Dataset toSource(Map<String, Object> map) {
        String name = (String) map.get("name");
        switch ((String) map.get("kind")) {
        case "table":
            return new TableDataset(name, (String) map.get("schema"), (String) map.get("table"), (String) map.get("alias"));
        case "query":
            return new Query(name, (String) map.get("sql"));
        // Any kind other than "table" or "query" becomes a Placeholder that keeps only the name.
        default:
            return new Placeholder(name);
        }
    }
}
