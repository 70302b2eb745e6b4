package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;

/**
 * Puts the field into the table of its parent, so it never has a table of its own. Serialized with
 * type EMBED.
 */
public class EmbedMapping extends MappingBase implements EmbedTarget, LinkTarget {

	public EmbedMapping() {
	}

	public EmbedMapping(EmbedMapping other) {
		super(other);
	}

	public EmbedMapping copy() {
		return new EmbedMapping(this);
	}

	@Override
	public boolean isSelfMapped() {
		return false;
	}

	/**
	 * No table name of its own, so binding makes the mapping inherit the parent's table.
	 */
	@Override
	protected String computeTableName() {
		return null;
	}

	@Override
	public void collectElements(List elements) {
		if (isBound()) {
			resolveTable(elements);
		}
	}

	@Override
	protected LoadResult readBound(SqlRecordSession session, DocNode node) {
		return readDefault(session, node);
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("type", RelationshipType.EMBED.name());
		return map;
	}

	public static EmbedMapping fromMap(FieldMapping parent, Map map) {
		return (EmbedMapping) bind(parent, new EmbedMapping(), map);
	}

	@Override
	public MappingElement copyElement() {
		return copy();
	}
}
