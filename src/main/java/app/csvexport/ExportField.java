/*
 * Wraps a field name with a ticked flag for the export field list. New fields start ticked, and
 * selectedNames returns the ticked names in list order.
 */
package app.csvexport;

import java.util.ArrayList;
import java.util.List;

class ExportField {
	final String fieldName;

	private boolean ticked;

	public ExportField(String fieldName) {
		this.fieldName = fieldName;
		this.ticked = true;
	}

	public String getFieldName() {
		return fieldName;
	}

	public static List fromNames(List fieldNames) {
		List fields = new ArrayList<>();
		// The raw list is cast to List<String>, so every element must be a String.
		for (String fieldName : (List<String>) fieldNames) {
			fields.add(new ExportField(fieldName));
		}
		return fields;
	}

	public static List selectedNames(List fields) {
		List fieldNames = new ArrayList<>();
		// An empty list, or one with no ticked fields, gives an empty list.
		fields.stream().filter(f -> ((ExportField) f).ticked).forEach(f -> fieldNames.add(((ExportField) f).fieldName));
		return fieldNames;
	}

	public boolean isTicked() {
		return ticked;
	}

	public void setTicked(boolean fieldTicked) {
		this.ticked = fieldTicked;
	}

}
