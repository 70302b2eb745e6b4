package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.SchemaField;

/**
 * A mapping of the mapping tree: a field of the source collection and the masking rules of its
 * data types. The document-level mapping (the collection itself) is the root of a
 * {@link MaskingConfig}.
 */
public class FieldMapping
{
    private final SchemaField field;
    private final MaskingConfig mappings;
    private final FieldMapping parentField;
    private final List<FieldMapping> children = new ArrayList<>();
    private List<MaskingRule> types = new ArrayList<>();

    /**
     * A mapping of the field and, below it, of the fields of its type; each starts with one rule,
     * NOT_MASKED, for the field's type.
     */
    FieldMapping(SchemaField field, MaskingConfig mappings, FieldMapping parentField)
    {
        this.field = field;
        this.mappings = mappings;
        this.parentField = parentField;
        if (parentField != null) {
            types.add(MaskingRule.create(field.getType(), MaskingMethod.NOT_MASKED, false));
        }
        if (field.getType() instanceof ObjectSchema) {
            for (SchemaField child : ((ObjectSchema) field.getType()).getFields()) {
                children.add(new FieldMapping(child, mappings, this));
            }
        }
    }

    private FieldMapping(FieldMapping other, MaskingConfig mappings, FieldMapping parentField)
    {
        this.field = other.field;
        this.mappings = mappings;
        this.parentField = parentField;
        for (MaskingRule rule : other.types) {
            types.add(rule.copy());
        }
        for (FieldMapping child : other.children) {
            children.add(new FieldMapping(child, mappings, this));
        }
    }

    /**
     * A copy of the mapping and the mappings below it, in the given config.
     */
    FieldMapping copy(MaskingConfig config, FieldMapping copyParent)
    {
        return new FieldMapping(this, config, copyParent);
    }

    public SchemaField getField()
    {
        return field;
    }

    /**
     * The config the mapping belongs to, which removes and restores mappings.
     */
    public MaskingConfig getMappings()
    {
        return mappings;
    }

    /**
     * The mapping above this one; null for the document-level mapping.
     */
    public FieldMapping getParentField()
    {
        return parentField;
    }

    public List<FieldMapping> getChildren()
    {
        return children;
    }

    /**
     * The masking rules, one per data type of the field.
     */
    public List<MaskingRule> getTypes()
    {
        return types;
    }

    public void setTypes(List<MaskingRule> types)
    {
        this.types = types;
    }

    /**
     * Whether the values of the field are documents, whose fields are mapped below it.
     */
    public boolean isEmbeddedObject()
    {
        return field.getType() instanceof ObjectSchema;
    }

    /**
     * Whether this is the mapping of the whole document rather than of one field.
     */
    public boolean isDocumentLevel()
    {
        return parentField == null;
    }

    /**
     * Whether a rule of the field masks its values.
     */
    public boolean isMasked()
    {
        return types.stream().anyMatch(rule -> rule.getMethod() != MaskingMethod.NOT_MASKED);
    }

    /**
     * The position of the mapping among its siblings, -1 for the document-level mapping.
     */
    public int getIndex()
    {
        return parentField == null ? -1 : parentField.children.indexOf(this);
    }

    /**
     * Moves the mapping one place down among its siblings.
     *
     * @return whether it moved
     */
    public boolean undo()
    {
        int index = getIndex();
        if (index < 0 || index >= parentField.children.size() - 1) {
            return false;
        }
        parentField.children.remove(index);
        parentField.children.add(index + 1, this);
        return true;
    }

    /**
     * Moves the mapping one place up among its siblings.
     *
     * @return whether it moved
     */
    public boolean redo()
    {
        int index = getIndex();
        if (index <= 0) {
            return false;
        }
        parentField.children.remove(index);
        parentField.children.add(index - 1, this);
        return true;
    }

    @Override
    public String toString()
    {
        return field.getName();
    }
}
