package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * The masking configuration of a data masking unit: the tree of the source collection's fields
 * (rooted at the document node), which of them are masked, and the filter the mapping tree shows
 * them with.
 */
public class MaskingConfig
{
    private final FieldSelection root;
    private FieldFilter fieldFilter = FieldFilter.ALL;
    /**
     * How many documents a run masks; 0 masks all of them.
     */
    private int documentCount;

    public MaskingConfig(SchemaField schema)
    {
        root = new FieldSelection(schema, this, null);
    }

    private MaskingConfig(MaskingConfig other)
    {
        root = other.root.copy(this, null);
        fieldFilter = other.fieldFilter;
        documentCount = other.documentCount;
    }

    /**
     * A copy that later changes of this config leave alone.
     */
    public MaskingConfig copy()
    {
        return new MaskingConfig(this);
    }

    /**
     * A copy of the config for a source collection of another name: the fields and their masks
     * stay, the document node takes the new name.
     */
    public static MaskingConfig derive(MaskingConfig config, String name)
    {
        MaskingConfig derived = new MaskingConfig(new SchemaField(null, name, config.root.getField().getType()));
        derived.root.getChildren().clear();
        for (FieldSelection child : config.root.getChildren()) {
            derived.root.getChildren().add(child.copy(derived, derived.root));
        }
        derived.fieldFilter = config.fieldFilter;
        derived.documentCount = config.documentCount;
        return derived;
    }

    /**
     * The document node, the single root of the mapping tree.
     */
    public FieldSelection getRoot()
    {
        return root;
    }

    public FieldFilter getFieldFilter()
    {
        return fieldFilter;
    }

    public void setFieldFilter(FieldFilter fieldFilter)
    {
        this.fieldFilter = fieldFilter;
    }

    public int getDocumentCount()
    {
        return documentCount;
    }

    /**
     * Makes the configuration cover the whole collection rather than a sample of it.
     */
    public void scan()
    {
        documentCount = 0;
    }

    /**
     * The masked fields, in tree order.
     */
    public List<FieldSelection> getRules()
    {
        List<FieldSelection> rules = new ArrayList<>();
        collectMasked(root, rules);
        return rules;
    }

    private static void collectMasked(FieldSelection node, List<FieldSelection> rules)
    {
        if (node.isMasked()) {
            rules.add(node);
        }
        for (FieldSelection child : node.getChildren()) {
            collectMasked(child, rules);
        }
    }

    /**
     * Masks every field with the first masking method of its data type.
     */
    public void applyMasking()
    {
        setMethodsBelow(root, true);
    }

    /**
     * Leaves every field unmasked.
     */
    public void skipMasking()
    {
        setMethodsBelow(root, false);
    }

    private static void setMethodsBelow(FieldSelection node, boolean masked)
    {
        for (FieldSelection child : node.getChildren()) {
            for (MaskingRule rule : child.getTypes()) {
                // forType lists NOT_MASKED first, then the methods that mask.
                rule.setMethod(masked ? MaskingMethods.forType(rule.getMongoType()).get(1) : MaskingMethod.NOT_MASKED);
            }
            setMethodsBelow(child, masked);
        }
    }

    /**
     * Adds a mapping of a new field under the given one, at the index among its children.
     */
    public FieldSelection addMapping(FieldSelection parent, int index, SchemaField field, List<MaskingRule> rules)
    {
        FieldSelection added = new FieldSelection(field, this, parent);
        added.setTypes(rules);
        parent.getChildren().add(Math.min(index, parent.getChildren().size()), added);
        return added;
    }

    /**
     * Takes the mapping out of the tree, so its field is left as it is.
     *
     * @return whether it was in the tree
     */
    public boolean removeMapping(FieldSelection field)
    {
        return field.getParentField() != null && field.getParentField().getChildren().remove(field);
    }

    /**
     * Puts a mapping that {@link #removeMapping} took out back at the index among its siblings.
     */
    public void restoreMapping(FieldSelection field, int index)
    {
        List<FieldSelection> siblings = field.getParentField().getChildren();
        if (!siblings.contains(field)) {
            siblings.add(Math.min(Math.max(index, 0), siblings.size()), field);
        }
    }

    /**
     * The document-level mapping always stays.
     */
    public boolean canRemoveDocumentMapping()
    {
        return false;
    }

    public boolean canRemoveFieldMapping()
    {
        return true;
    }

    /**
     * Masks the document in place: each masked field's value is replaced by the rule of its
     * value's type, or removed by EXCLUDE_FIELD. Fields the document lacks are left alone.
     *
     * @return the document
     */
    public Document apply(Document document)
    {
        return apply(getRules(), document);
    }

    /**
     * Masks the document in place with the rules of the given masked fields.
     *
     * @return the document
     */
    static Document apply(List<FieldSelection> maskedFields, Document document)
    {
        for (FieldSelection field : maskedFields) {
            String[] path = field.getField().getPath().split("\\.");
            Document holder = document;
            for (int i = 0; i < path.length - 1 && holder != null; i++) {
                Object next = holder.get(path[i]);
                holder = next instanceof Document ? (Document) next : null;
            }
            String name = path[path.length - 1];
            if (holder == null || !holder.containsKey(name)) {
                continue;
            }
            Object value = holder.get(name);
            for (MaskingRule rule : field.getTypes()) {
                if (!isOfType(value, rule.getMongoType())) {
                    continue;
                }
                if (rule.getMethod() == MaskingMethod.EXCLUDE_FIELD) {
                    holder.remove(name);
                } else {
                    holder.put(name, rule.getMethod().demoApply(value, rule.getOptions(), rule.getMongoType()));
                }
                break;
            }
        }
        return document;
    }

    private static boolean isOfType(Object value, SchemaType type)
    {
        if (type instanceof ArraySchema) {
            return value instanceof List;
        } else if (type instanceof ObjectSchema) {
            return value instanceof Document;
        } else if (value instanceof String) {
            return type == ScalarSchemaType.stringType;
        } else if (value instanceof Integer) {
            return type == ScalarSchemaType.intType;
        } else if (value instanceof Long) {
            return type == ScalarSchemaType.longType;
        } else if (value instanceof Double) {
            return type == ScalarSchemaType.numberType;
        } else if (value instanceof Decimal128) {
            return type == ScalarSchemaType.decimalType;
        } else if (value instanceof Boolean) {
            return type == ScalarSchemaType.booleanType;
        } else if (value instanceof Date) {
            return type == ScalarSchemaType.dateType;
        } else if (value instanceof ObjectId) {
            return type == ScalarSchemaType.objectIdType;
        }
        return type == ScalarSchemaType.mixedType || type == ScalarSchemaType.unknownType;
    }
}
