package t3.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.bson.Document;

import app.utils.document.DocNode;
import t3.utils.stream.CommandBuilder;

/**
 * One index of a collection as the index manager lists it: its definition, its type, its size and
 * how often queries used it.
 */
public class IndexInfo {

    private IndexDefinition definition = new IndexDefinition();
    private String type = "";
    private Number size = 0;
    private String usage = "";

    public IndexInfo() {
    }

    public IndexInfo(IndexDefinition definition, String type, Number size, String usage) {
        this.definition = definition;
        this.type = type;
        this.size = size;
        this.usage = usage;
    }

    public String getName() {
        return definition.getName();
    }

    /**
     * The index's properties, as the Properties column shows them, such as "Unique, TTL 3600 s".
     */
    public String getDisplayName() {
        List<String> properties = new ArrayList<>();
        if (definition.isUnique()) {
            properties.add("Unique");
        }
        if (definition.isSparse()) {
            properties.add("Sparse");
        }
        if (definition.getExpireAfter() != null) {
            properties.add("TTL " + definition.getExpireAfter() + " s");
        }
        if (definition.getOptions().findChild("partialFilterExpression") != null) {
            properties.add("Partial");
        }
        if (definition.getCollation() != null) {
            properties.add("Collation");
        }
        if (definition.isHidden()) {
            properties.add("Hidden");
        }
        return String.join(", ", properties);
    }

    /** Regular, Text, 2dsphere, 2d, Hashed, Wildcard or Clustered. */
    public String getType() {
        return type;
    }

    /** The size of the index in bytes. */
    public Number getSize() {
        return size;
    }

    public String getSizeAsString() {
        return FileUtils.byteCountToDisplaySize(size.longValue());
    }

    /** How often queries used the index, such as "12 ops since 2024-01-31". */
    public String getUsage() {
        return usage;
    }

    public IndexDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(IndexDefinition definition) {
        this.definition = definition;
    }

    /**
     * The definition as the index configuration store keeps it.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type);
        map.put("keys", CommandBuilder.toDocument(definition.getFields()).toJson());
        // a text index's weights are kept under its options, where a listed index has them
        Document options = CommandBuilder.toDocument(definition.getOptions());
        Document weights = new Document();
        definition.getWeights().forEach(weight -> weights.append(((DocNode) weight).getName(), ((DocNode) weight).getValue()));
        if (!weights.isEmpty()) {
            options.put("weights", weights);
        }
        map.put("options", options.toJson());
        return map;
    }

    public static IndexInfo fromMap(Map map) {
        IndexDefinition definition = new IndexDefinition(Document.parse((String) map.get("keys")),
                Document.parse((String) map.get("options")));
        return new IndexInfo(definition, (String) map.get("type"), 0, "");
    }

    /** Two listed indexes are the same index when their names are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IndexInfo)) return false;
        return Objects.equals(getName(), ((IndexInfo) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
