package t3.f.analysis;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.document.FieldType;
import t3.schema.analysis.dto.ArrayNodeDto;
import t3.schema.analysis.dto.ChartLabelHost;
import t3.schema.analysis.dto.FieldSnapshot;

/**
 * The object type of a field: holds the fields found in its embedded documents, in the order they
 * were first seen.
 */
public class ObjectNode extends TypedFieldNode {
    private final Map<String, DocumentField> fields = new LinkedHashMap<>();

    ObjectNode(final DocumentField parent) {
        super(parent, FieldType.OBJECT);
    }

    public Collection<DocumentField> getFields() {
        return fields.values();
    }

    /**
     * Counts one value of the given type under the field of that name (made on first sight).
     *
     * @return the field's node for the type
     */
    public TypedFieldNode getFieldNode(final String name, final FieldType type) {
        return fields.computeIfAbsent(name, n -> new DocumentField(this, n)).countOne(type);
    }

    @Override
    public boolean hasChildren() {
        return !fields.isEmpty();
    }

    @Override
    public FieldSnapshot snapshot() {
        final FieldSnapshot dto = super.snapshot();
        fields.values().forEach(f -> dto.fields.add(f.toDto2()));
        return dto;
    }

    @Override
    public void readDto(final ArrayNodeDto d) {
        super.readDto(d);
        for (final ChartLabelHost f : ((FieldSnapshot) d).fields) {
            fields.put(f.name, (DocumentField) FieldNode.create(this, f));
        }
    }
}
