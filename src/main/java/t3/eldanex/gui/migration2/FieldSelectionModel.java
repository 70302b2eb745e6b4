/*
 * Holds editable state for turning a column into a field: the chosen column, its field type, and a
 * field name kept apart from a set of reserved names. The constructor starts from the first item,
 * so an empty list throws. The type comes from mapping that item through keyMapper to an SqlType
 * and then through SqlNames' default mapping. setCurrentItem replaces only the column; type and
 * name keep their values until set separately.
 */
package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import convert.veltavio.SqlNames;
import app.veltavio.tosql.SqlType;
import app.utils.document.FieldType;
import app.utils.NameUtils;

class FieldSelectionModel {

	final List items;
	final Function keyMapper;
	boolean dirty;
	Set reservedNames;
	t3.utils.model.Column currentItem;
	FieldType fieldType;
	String fieldName;

	public FieldSelectionModel(final List items, final Function keyMapper) {
		this.items = items;
		this.keyMapper = keyMapper;
		this.dirty = false;
		this.reservedNames = Collections.emptySet();
		currentItem = (t3.utils.model.Column) items.get(0);
		fieldType = SqlNames.toFieldType((SqlType) keyMapper.apply(currentItem), SqlNames.DEFAULT_MAPPING);
		fieldName = NameUtils.uniqueName(currentItem.getBaseName(), reservedNames);
	}

	public void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	public void setReservedNames(final Set reservedNames) {
		// Copies the set; if the current name now clashes, a unique name is derived afresh from
		// the column's base name.
		this.reservedNames = new HashSet<>(reservedNames);
		if (reservedNames.contains(fieldName)) {
			fieldName = NameUtils.uniqueName(currentItem.getBaseName(), reservedNames);
		}
	}

	public void setCurrentItem(final t3.utils.model.Column currentItem) {
		this.currentItem = currentItem;
	}

	public void setFieldType(final FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public void setFieldName(final String fieldName) {
		this.fieldName = fieldName;
	}

}
