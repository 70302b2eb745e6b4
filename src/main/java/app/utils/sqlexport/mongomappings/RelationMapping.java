/*
 * Mapping for a detached relation that always maps its own table, resolving it during
 * collectElements only when bound and reading rows through readDefault. Its drop mode is persisted
 * by constant name under dropMode, next to type DETACH.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;

public class RelationMapping extends MappingBase implements EmbedTarget, LinkTarget {

	/** Whether the table is dropped before the export creates it. */
	private DropOption dropMode = DropOption.NO_DROP;
	
	public RelationMapping() {
	}
	
	public RelationMapping(RelationMapping mapping) {
		super(mapping);
		this.dropMode = mapping.dropMode;
	}

	public DropOption getDropMode() {
		return dropMode;
	}

	public void setDropMode(DropOption dropMode) {
		this.dropMode = dropMode;
	}
	
	public RelationMapping copy() {
		return new RelationMapping(this);
	}
	
	@Override
	public boolean isSelfMapped() {
		return true;
	}
	
	@Override
	public void collectElements(List elements) {
		if (this.isBound()) {
			resolveTable(elements);
		}
	}

	@Override
	protected LoadResult readBound(SqlRecordSession session, DocNode scope) {
		return this.readDefault(session, scope);
	}	

	@SuppressWarnings("rawtypes")
	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("type", RelationshipType.DETACH.name());
		map.put("dropMode", dropMode.name());
		
		return map;
	}

	@Override
	protected void loadFromMap(Map map) {
		super.loadFromMap(map);
		String mode = (String) map.get("dropMode");
		// A missing dropMode becomes NO_DROP; the value is read by constant name as toMap writes
		// it, such as DROP_CASCADE, not by description.
		dropMode = mode == null ? DropOption.NO_DROP : DropOption.valueOf(mode);
	}
	
	public static RelationMapping fromMap(FieldMapping parent, Map map) {
		RelationMapping rt = new RelationMapping();
		// Delegates to bind with a fresh mapping and casts its result back.
		return (RelationMapping) bind(parent, rt, map);
	}

	/**
	 * unwrap hands back a copy rather than this instance.
	 */
	@Override
	public Mapping unwrap() {
		return this.copy();
	}

	@Override
	public MappingElement copyElement() {
		return copy();
	}
}
