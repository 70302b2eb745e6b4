package t3.f.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.utils.document.FieldType;
import t3.schema.analysis.dto.ArrayNodeDto;
import t3.schema.analysis.dto.ChartLabelHost;
import t3.schema.analysis.dto.FieldSnapshot;

/**
 * The array type of a field: a summary field counting the types of all elements, and, unless
 * only the summary is kept, one field per element position.
 */
public class ArrayNode extends TypedFieldNode {
    private DocumentField summaryField = new DocumentField(this, "[]", FieldKind.ARRAY_ELEMENTS_SUMMARY);
    private final List<DocumentField> elementFields = new ArrayList<>();

    ArrayNode(final DocumentField parent) {
        super(parent, FieldType.ARRAY);
    }

    public DocumentField getSummaryField() {
        return summaryField;
    }

    public List<DocumentField> getElementFields() {
        return elementFields;
    }

    /** The rows below the array in the schema tree: the summary, then the element fields. */
    public Collection<DocumentField> getItems() {
        final List<DocumentField> items = new ArrayList<>();
        items.add(summaryField);
        items.addAll(elementFields);
        return items;
    }

    /** Counts one element of the type in the summary. */
    public TypedFieldNode addSummaryType(final FieldType type) {
        return summaryField.countOne(type);
    }

    /**
     * Counts one element of the type at the position, in the summary and in the position's field.
     *
     * @return the position field's node for the type
     */
    public TypedFieldNode getElementNode(final FieldType type, final int index) {
        addSummaryType(type);
        while (elementFields.size() <= index) {
            elementFields.add(new DocumentField(this, String.valueOf(elementFields.size()), FieldKind.ARRAY_ELEMENT));
        }
        return elementFields.get(index).countOne(type);
    }

    /** All elements seen in the arrays of this node. */
    public long getTotalElementCount() {
        return summaryField.getCount();
    }

    /** Elements per array. */
    public double getAverageElementCount() {
        return count == 0 ? 0.0 : (double) getTotalElementCount() / count;
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public FieldSnapshot snapshot() {
        final FieldSnapshot dto = super.snapshot();
        getItems().forEach(f -> dto.fields.add(f.toDto2()));
        return dto;
    }

    @Override
    public void readDto(final ArrayNodeDto d) {
        super.readDto(d);
        final List<ChartLabelHost> items = new ArrayList<>(((FieldSnapshot) d).fields);
        // the summary is made as a summary before its type nodes are, as they keep no statistics
        if (!items.isEmpty()) {
            summaryField = new DocumentField(this, "[]", FieldKind.ARRAY_ELEMENTS_SUMMARY).loadDto(items.remove(0));
        }
        items.forEach(f -> elementFields.add((DocumentField) FieldNode.create(this, f)));
    }
}
