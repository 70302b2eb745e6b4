/*
 * Builds one child mapping per field of a container schema type, applying the storage mode
 * recursively, and reads a document record by looking up each child's field by name. Any child is
 * accepted, and moves are allowed within the list bounds.
 */
package app.utils.sqlexport.mongomappings;

import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import java.util.List;
import java.util.stream.Collectors;

// Container mapping whose children are created from the fields of its schema type.
public abstract class TableMapping extends FieldMappingGroup {

	// maximum number of schema fields mapped on initialization
	private static final long maxRows = 1000;

	public TableMapping(SchemaField column) {
		super(column);
	}

	public TableMapping(TableMapping other) {
		super(other);
	}

	@Override
	public List getDefinitions() {
		return ((FieldContainerSchema) getColumn().getType()).getFields();
	}

	@Override
	public void handleEvent(ObjectStorageMode mode) {
		// Assumes the column type is a FieldContainerSchema; fields after the first maxRows are
		// not mapped.
		List fields = ((FieldContainerSchema) getColumn().getType()).getFields().stream().limit(maxRows)
				.collect(Collectors.toList());
		for (SchemaField column : (List<SchemaField>) fields) {
			FieldMapping mapping = FieldMapping.forColumn(column);
			appendChildAtEnd(mapping);
			// apply mode on this field level
			FieldMapping.applyEmbedMode(mapping, mode);
			// Nested groups build their own children with the same mode, so the whole schema
			// subtree is mapped.
			if (mapping instanceof FieldMappingGroup) {
				((FieldMappingGroup) mapping).handleEvent(mode);
			}
		}
	}

	@Override
	public boolean canHaveChildren() {
		return true;
	}

	@Override
	public FieldMapping getDefaultChild() {
		// Creates a number-typed field with a name unique in this group; it is parented here but
		// not appended to the children.
		String name = uniqueName("field");
		FieldMapping mapping = FieldMapping.forColumn(
				new SchemaField(null, name, ScalarSchemaType.numberType));
		mapping.setParentElement(this);
		return mapping;
	}

	@Override
	public boolean acceptsChild(FieldMapping mapping) {
		return true;
	}

	@Override
	public boolean canMoveUp(FieldMapping mapping) {
		// False for the first child and for a mapping that is not a child, since indexOf gives -1.
		return getChildren().indexOf(mapping) > 0;
	}

	@Override
	public boolean canMoveDown(FieldMapping mapping) {
		List list = getChildren();
		int index = list.indexOf(mapping);
		// With three children, indexes 0 and 1 can move down; index 2 and an absent mapping (-1)
		// cannot.
		return index >= 0 && index < list.size() - 1;
	}

	@Override
	protected void initFromOther(FieldMapping mapping) {
		// NOP
	}

	@Override
	protected void collectFields(List list) {
		for (FieldMapping child : (List<FieldMapping>) getChildren())
			child.collectElements(list);
	}

	@Override
	protected LoadResult readBound(SqlRecordSession sqlSession, DocNode record) {
		LoadResult result = LoadResult.empty();
		// A null value or a false warnAndSkip gives an empty result and no child is read.
		if (isNullValue(record)) {
			return result;
		}

		if (!warnAndSkip(sqlSession, record)) {
			return result;
		}

		// The group's own evaluateChild result is combined before any child result.
		result = result.combine(evaluateChild(sqlSession, record));
		CollectionNode collection = null;
		// A record that is not a CollectionNode leaves every child reading a null node.
		if (record instanceof CollectionNode) {
			collection = (CollectionNode) record;
		}

		// the field referenced by the key strategy is skipped
		String refPath = null;
		PrimaryKeyMapping keyStrategy = getRelationship().getPrimaryKeyStrategy();
		// The path is built with "." separators from the referenced node relative to its mapping
		// node; with any other strategy refPath stays null and no child is skipped.
		if (keyStrategy instanceof ReferenceMapping) {
			ReferenceMapping reference = ((ReferenceMapping) keyStrategy);
			refPath = reference.getReferencedNode().buildName(".",
					reference.getReferencedNode().getMappingNode());
		}

		for (FieldMapping child : (List<FieldMapping>) getChildren()) {
			SchemaField column = child.getColumn();
			if (column.getPath().equals(refPath)) {
				continue;
			}
			DocNode childNode = null;
			if (collection != null) {
				childNode = collection.findChild(column.getName());
			}
			LoadResult childResult = child.read(sqlSession, childNode);
			// Null child results are skipped rather than combined.
			if (childResult != null) {
				result = result.combine(childResult);
			}
		}
		return result;
	}
}
