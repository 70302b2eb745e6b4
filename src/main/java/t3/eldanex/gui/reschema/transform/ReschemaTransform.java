package t3.eldanex.gui.reschema.transform;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.UnitConfig;
import t3.eldanex.gui.reschema.model.CollectionRootNode;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.eldanex.gui.reschema.model.FieldNode;
import t3.eldanex.gui.reschema.model.ForeignKeyNode;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.transfer.docs.sink.CollectionSink;

/**
 * Makes the documents of one target collection from a source document, as the collection's field
 * tree says: each field takes the value at its source path, turned into its type (the default
 * value when that fails or the source has none); a collection made from a field of the source gets
 * one document per value (per element, for an array); linked collections get the same generated
 * key for the documents made from one source document.
 */
public class ReschemaTransform {

	/** A value the source does not have: the field is left out. */
	private static final Object MISSING = new Object();

	private final FieldGroup group;
	private final Map<CollectionRef, FieldGroup> targets;
	private final LinkKeys keys;

	private ReschemaTransform(FieldGroup group, Map<CollectionRef, FieldGroup> targets, LinkKeys keys) {
		this.group = group;
		this.targets = targets;
		this.keys = keys;
	}

	/** One transform per target collection of the unit; they share the generated keys. */
	public static List<ReschemaTransform> forUnit(UnitConfig unit) {
		LinkKeys keys = new LinkKeys();
		List<ReschemaTransform> transforms = new ArrayList<>();
		for (FieldGroup group : unit.getTargetMap().values()) {
			transforms.add(new ReschemaTransform(group, unit.getTargetMap(), keys));
		}
		return transforms;
	}

	/** The collection whose documents this transform makes. */
	public CollectionRef getInputCollection() {
		return group.getCollectionRef();
	}

	/**
	 * Makes the collection's documents from the source document, each on top of the fields the
	 * input already has.
	 */
	public Result apply(RootNode input, RootNode document, Consumer<String> log) {
		Document source = (Document) CollectionSink.toValue(document);
		List<Object> values;
		if (group instanceof CollectionRootNode) {
			CollectionRootNode root = (CollectionRootNode) group;
			Object value = navigate(source, root.getSourceField());
			if (value == MISSING || value == null) {
				values = Collections.emptyList();
			} else if (root.isSourceArray() && value instanceof List) {
				values = (List<Object>) value;
			} else {
				values = Collections.singletonList(value);
			}
		} else {
			values = Collections.singletonList(source);
		}

		List<RootNode> outputs = new ArrayList<>();
		for (Object value : values) {
			Document out = (Document) CollectionSink.toValue(input);
			Context context = new Context(value, value, "");
			for (FieldNode field : group.getFields()) {
				Object fieldValue = evaluate(field, context, document, log);
				if (fieldValue != MISSING) {
					out.put(field.getName(), fieldValue);
				}
			}
			outputs.add(JsonParser.toTree(out));
		}
		Map<CollectionRef, List<RootNode>> result = new HashMap<>();
		result.put(group.getCollectionRef(), outputs);
		return new Result(result);
	}

	private Object evaluate(FieldNode field, Context context, RootNode document, Consumer<String> log) {
		if (field instanceof ForeignKeyNode) {
			return keys.get(document, link((ForeignKeyNode) field));
		}
		List<FieldNode> children = field.getFields();
		if (children.isEmpty()) {
			// An empty source path is the value the collection was made from only for the extracted
			// element; any other field with it has no source.
			Object value = "".equals(field.getSourcePath()) && !((ExpressionNode) field).isLocked() ? MISSING
					: context.resolve(field.getSourcePath());
			if (value == MISSING || value == null) {
				return field.getDefaultValue() != null ? field.getDefaultValue() : value;
			}
			try {
				return convert(value, field.getFieldType());
			} catch (RuntimeException e) {
				log.accept("Could not turn the value of " + field.getSourcePath() + " into " + field.getFieldType()
						+ ", the default value is used: " + e.getMessage());
				return field.getDefaultValue();
			}
		}
		Object source = context.resolve(field.getSourcePath());
		// A document or array the source does not have is left out, as a missing value is; a null stays null.
		if (source == MISSING || source == null) {
			return source;
		}
		if (field.isArray()) {
			// A single element template ("0") is applied to each element of the source array.
			if (children.size() == 1 && "0".equals(children.get(0).getName()) && source instanceof List) {
				List<Object> list = new ArrayList<>();
				for (Object element : (List<?>) source) {
					Object value = evaluate(children.get(0), context.enter(element, field.getSourcePath() + ".0"), document, log);
					if (value != MISSING) {
						list.add(value);
					}
				}
				return list;
			}
			List<Object> list = new ArrayList<>();
			for (FieldNode child : children) {
				Object value = evaluate(child, context, document, log);
				if (value != MISSING) {
					list.add(value);
				}
			}
			return list;
		}
		Document object = new Document();
		for (FieldNode child : children) {
			Object value = evaluate(child, context, document, log);
			if (value != MISSING) {
				object.put(child.getName(), value);
			}
		}
		return object;
	}

	/**
	 * The two collections a key links. A key pointing back (not outgoing) belongs to the link of
	 * the outgoing key of the same name and reference.
	 */
	private Set<CollectionRef> link(ForeignKeyNode key) {
		CollectionRef owner = group.getCollectionRef();
		if (!key.isOutgoing()) {
			for (FieldGroup other : targets.values()) {
				for (FieldNode field : other.getFields()) {
					if (field instanceof ForeignKeyNode && ((ForeignKeyNode) field).isOutgoing()
							&& field.getName().equals(key.getName())
							&& ((ForeignKeyNode) field).getReference().equals(key.getReference())) {
						owner = other.getCollectionRef();
					}
				}
			}
		}
		return new HashSet<>(Arrays.asList(owner, key.getReference()));
	}

	/** The value turned into the type; UNKNOWN and the mixed types keep it as it is. */
	public static Object convert(Object value, FieldType type) {
		switch (type) {
			case STRING:
				if (value instanceof List) {
					// an array is written as JSON, as a document is
					return new Document("v", value).toJson().replaceFirst("^\\{\"v\": ", "").replaceFirst("\\}$", "");
				}
				// a date as the dialog shows it and DATE reads it back
				return value instanceof Document ? ((Document) value).toJson()
						: value instanceof Date ? ((Date) value).toInstant().toString() : String.valueOf(value);
			case NUMBER:
				return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
			case NUMBER_INT:
				return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
			case NUMBER_LONG:
				return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
			case NUMBER_DECIMAL:
				return value instanceof Decimal128 ? value : new Decimal128(new BigDecimal(value.toString()));
			case BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
					return Boolean.parseBoolean(value.toString());
				}
				throw new IllegalArgumentException("not a boolean: " + value);
			case DATE:
				if (value instanceof Date) {
					return value;
				}
				return value instanceof Number ? new Date(((Number) value).longValue()) : Date.from(Instant.parse(value.toString()));
			case OBJECT_ID:
				return value instanceof ObjectId ? value : new ObjectId(value.toString());
			default:
				return value;
		}
	}

	/** The value at the dotted path below the value; MISSING when there is none. */
	static Object navigate(Object value, String path) {
		if (path == null || path.isEmpty()) {
			return value;
		}
		Object current = value;
		for (String segment : path.split("\\.")) {
			if (current instanceof Map && ((Map<?, ?>) current).containsKey(segment)) {
				current = ((Map<?, ?>) current).get(segment);
			} else if (current instanceof List && segment.matches("\\d+") && Integer.parseInt(segment) < ((List<?>) current).size()) {
				current = ((List<?>) current).get(Integer.parseInt(segment));
			} else {
				return MISSING;
			}
		}
		return current;
	}

	/**
	 * Where source paths are read: below the value at the context path when they start with it,
	 * otherwise from the top of the document.
	 */
	private static final class Context {
		final Object root;
		final Object value;
		final String path;

		Context(Object root, Object value, String path) {
			this.root = root;
			this.value = value;
			this.path = path;
		}

		Context enter(Object element, String elementPath) {
			return new Context(root, element, elementPath);
		}

		Object resolve(String sourcePath) {
			if (sourcePath == null) {
				return MISSING;
			}
			if (sourcePath.equals(path)) {
				return value;
			}
			if (!path.isEmpty() && sourcePath.startsWith(path + ".")) {
				return navigate(value, sourcePath.substring(path.length() + 1));
			}
			return navigate(root, sourcePath);
		}
	}

	/** The keys generated for the source document being transformed, one per link. */
	private static final class LinkKeys {
		private RootNode document;
		private final Map<Set<CollectionRef>, ObjectId> keys = new HashMap<>();

		synchronized ObjectId get(RootNode source, Set<CollectionRef> link) {
			if (source != document) {
				document = source;
				keys.clear();
			}
			return keys.computeIfAbsent(link, l -> new ObjectId());
		}
	}

	/** The documents made, by the collection they go to. */
	public static final class Result {
		private final Map<CollectionRef, List<RootNode>> outputs;

		Result(Map<CollectionRef, List<RootNode>> outputs) {
			this.outputs = outputs;
		}

		public Map<CollectionRef, List<RootNode>> getOutputs() {
			return outputs;
		}
	}
}
