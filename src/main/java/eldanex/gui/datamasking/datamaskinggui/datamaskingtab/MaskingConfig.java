package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.document.FieldType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;
import t3.utils.stream.CommandBuilder;

/**
 * The masking configuration of a data masking unit: the tree of the source collection's fields
 * (rooted at the document node), which of them are masked, and the filter the mapping tree shows
 * them with.
 */
public class MaskingConfig
{
    private final FieldMapping root;
    private FieldFilter fieldFilter = FieldFilter.ALL;
    /**
     * How many documents a run masks; 0 masks all of them.
     */
    private int documentCount;

    public MaskingConfig(SchemaField schema)
    {
        root = new FieldMapping(schema, this, null);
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
        for (FieldMapping child : config.root.getChildren()) {
            derived.root.getChildren().add(child.copy(derived, derived.root));
        }
        derived.fieldFilter = config.fieldFilter;
        derived.documentCount = config.documentCount;
        return derived;
    }

    /**
     * The document node, the single root of the mapping tree.
     */
    public FieldMapping getRoot()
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
    public List<FieldMapping> getRules()
    {
        List<FieldMapping> rules = new ArrayList<>();
        collectMasked(root, rules);
        return rules;
    }

    private static void collectMasked(FieldMapping node, List<FieldMapping> rules)
    {
        if (node.isMasked()) {
            rules.add(node);
        }
        for (FieldMapping child : node.getChildren()) {
            collectMasked(child, rules);
        }
    }

    /**
     * Masks every field without fields of its own with the first masking method of its data type
     * (an embedded document is masked through its fields).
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

    private static void setMethodsBelow(FieldMapping node, boolean masked)
    {
        for (FieldMapping child : node.getChildren()) {
            for (MaskingRule rule : child.getTypes()) {
                // forType lists NOT_MASKED first, then the methods that mask.
                boolean masks = masked && child.getChildren().isEmpty();
                rule.setMethod(masks ? MaskingMethods.forType(rule.getMongoType()).get(1) : MaskingMethod.NOT_MASKED);
            }
            setMethodsBelow(child, masked);
        }
    }

    /**
     * Adds a mapping of a new field under the given one, at the index among its children.
     */
    public FieldMapping addMapping(FieldMapping parent, int index, SchemaField field, List<MaskingRule> rules)
    {
        FieldMapping added = new FieldMapping(field, this, parent);
        added.setTypes(rules);
        parent.getChildren().add(Math.min(index, parent.getChildren().size()), added);
        return added;
    }

    /**
     * Takes the mapping out of the tree, so its field is left as it is.
     *
     * @return whether it was in the tree
     */
    public boolean removeMapping(FieldMapping field)
    {
        return field.getParentField() != null && field.getParentField().getChildren().remove(field);
    }

    /**
     * Puts a mapping that {@link #removeMapping} took out back at the index among its siblings.
     */
    public void restoreMapping(FieldMapping field, int index)
    {
        List<FieldMapping> siblings = field.getParentField().getChildren();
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
     * Reads the values of the shuffled fields (SHUFFLING) of the documents and permutes each
     * rule's values between them, so that every value goes to another document (one value alone
     * stays).
     *
     * @return the value that {@link #apply(List, Document, BiFunction)} puts in place of a rule's
     *         value, for the same documents in the same order
     */
    public BiFunction<MaskingRule, Object, Object> shuffle(Iterable<Document> documents)
    {
        Map<MaskingRule, List<Object>> values = new HashMap<>();
        for (Document document : documents) {
            apply(getRules(), document, (rule, value) -> {
                values.computeIfAbsent(rule, r -> new ArrayList<>()).add(value);
                return value;
            });
        }
        Map<MaskingRule, Iterator<Object>> shuffled = new HashMap<>();
        values.forEach((rule, list) -> {
            // Sattolo's shuffle: one cycle through all the values, so none stays where it was.
            for (int i = list.size() - 1; i > 0; i--) {
                Collections.swap(list, i, MaskingMethod.RANDOM.nextInt(i));
            }
            shuffled.put(rule, list.iterator());
        });
        return (rule, value) -> shuffled.get(rule).next();
    }

    /**
     * Masks the document in place with the rules of the given masked fields.
     *
     * @return the document
     */
    static Document apply(List<FieldMapping> maskedFields, Document document)
    {
        return apply(maskedFields, document, null);
    }

    /**
     * Masks the document in place with the rules of the given masked fields, a value of a shuffled
     * field (SHUFFLING) taking the one that {@link #shuffle} gave for it (none: it stays).
     *
     * @return the document
     */
    static Document apply(List<FieldMapping> maskedFields, Document document,
            BiFunction<MaskingRule, Object, Object> shuffled)
    {
        for (FieldMapping field : maskedFields) {
            String[] path = pathOf(field);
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
                } else if (rule.getMethod() == MaskingMethod.SHUFFLING && shuffled != null) {
                    holder.put(name, shuffled.apply(rule, value));
                } else {
                    holder.put(name, rule.getMethod().demoApply(value, rule.getOptions(), rule.getMongoType()));
                }
                break;
            }
        }
        return document;
    }

    /**
     * The names of the field and of the fields above it, from the top; a name may hold dots.
     */
    private static String[] pathOf(FieldMapping field)
    {
        List<String> names = new ArrayList<>();
        for (FieldMapping node = field; !node.isDocumentLevel(); node = node.getParentField()) {
            names.add(0, node.getField().getName());
        }
        return names.toArray(new String[0]);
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
        return type == ScalarSchemaType.mixedType || type == ScalarSchemaType.unknownType
                || type == ScalarSchemaType.of(CommandBuilder.typeOf(value));
    }

    /**
     * The configuration as a map that {@link #fromMap} reads back: the field filter, the
     * document count and the mapping tree with each field's rules.
     */
    public Map toMap()
    {
        Map map = new HashMap();
        map.put("fieldFilter", fieldFilter.name());
        map.put("documentCount", documentCount);
        map.put("root", fieldToMap(root));
        return map;
    }

    private static Map fieldToMap(FieldMapping node)
    {
        Map map = new HashMap();
        map.put("name", node.getField().getName());
        map.put("type", typeName(node.getField().getType()));
        List rules = new ArrayList();
        for (MaskingRule rule : node.getTypes()) {
            Map ruleMap = new HashMap();
            ruleMap.put("type", typeName(rule.getMongoType()));
            ruleMap.put("method", rule.getMethod().name());
            ruleMap.put("warnOnChange", rule.isWarnOnChange());
            Map options = new HashMap();
            for (Map.Entry<MaskingMethod, Object> info : rule.getMethodInfos().entrySet()) {
                Object value = info.getValue();
                if (value instanceof ShowFirstCharsInfo) {
                    value = ((ShowFirstCharsInfo) value).getShowFirstCharsValue();
                } else if (value instanceof RandomStringInfo) {
                    value = ((RandomStringInfo) value).getNumberOfCharacters();
                } else if (value instanceof PercentInfo) {
                    value = new HashMap(Map.of("percent", ((PercentInfo) value).getPercent(), "random", ((PercentInfo) value).isRandom()));
                }
                options.put(info.getKey().name(), value);
            }
            ruleMap.put("options", options);
            rules.add(ruleMap);
        }
        map.put("rules", rules);
        List children = new ArrayList();
        for (FieldMapping child : node.getChildren()) {
            children.add(fieldToMap(child));
        }
        map.put("children", children);
        return map;
    }

    /**
     * Reads a configuration saved with {@link #toMap()}.
     */
    public static MaskingConfig fromMap(Map map)
    {
        Map rootMap = (Map) map.get("root");
        MaskingConfig config = new MaskingConfig(schemaFromMap(null, rootMap));
        readRules(config.root, rootMap);
        config.fieldFilter = FieldFilter.valueOf((String) map.get("fieldFilter"));
        config.documentCount = ((Number) map.get("documentCount")).intValue();
        return config;
    }

    private static SchemaField schemaFromMap(SchemaField parent, Map map)
    {
        String typeName = (String) map.get("type");
        SchemaType type = typeFromName(typeName);
        SchemaField field = new SchemaField(parent, (String) map.get("name"), type);
        if (type instanceof ObjectSchema) {
            for (Object child : (List) map.get("children")) {
                ((ObjectSchema) type).getFields().add(schemaFromMap(field, (Map) child));
            }
        }
        return field;
    }

    /**
     * Sets the saved rules on the node and, in the same order, on its children.
     */
    private static void readRules(FieldMapping node, Map map)
    {
        List<MaskingRule> rules = new ArrayList<>();
        for (Object ruleObject : (List) map.get("rules")) {
            Map ruleMap = (Map) ruleObject;
            MaskingRule rule = MaskingRule.create(typeFromName((String) ruleMap.get("type")),
                    MaskingMethod.valueOf((String) ruleMap.get("method")), (Boolean) ruleMap.get("warnOnChange"));
            Map options = (Map) ruleMap.get("options");
            for (Object key : options.keySet()) {
                MaskingMethod method = MaskingMethod.valueOf((String) key);
                Object value = options.get(key);
                Object info = rule.getMethodInfos().get(method);
                if (info instanceof ShowFirstCharsInfo) {
                    ((ShowFirstCharsInfo) info).setShowFirstCharsValue(((Number) value).intValue());
                } else if (info instanceof RandomStringInfo) {
                    ((RandomStringInfo) info).setNumberOfCharacters(((Number) value).intValue());
                } else if (value instanceof Map) {
                    rule.getMethodInfos().put(method, new PercentInfo(((Number) ((Map) value).get("percent")).intValue(),
                            (Boolean) ((Map) value).get("random")));
                } else {
                    rule.getMethodInfos().put(method, value);
                }
            }
            rules.add(rule);
        }
        node.setTypes(rules);
        List children = (List) map.get("children");
        for (int i = 0; i < children.size() && i < node.getChildren().size(); i++) {
            readRules(node.getChildren().get(i), (Map) children.get(i));
        }
    }

    private static String typeName(SchemaType type)
    {
        if (type instanceof ObjectSchema) {
            return "OBJECT";
        } else if (type instanceof ArraySchema) {
            return "ARRAY";
        }
        return type.getFieldType().name();
    }

    private static SchemaType typeFromName(String name)
    {
        if ("OBJECT".equals(name)) {
            return ObjectSchema.create();
        } else if ("ARRAY".equals(name)) {
            return ArraySchema.create();
        }
        return ScalarSchemaType.of(FieldType.valueOf(name));
    }
}
