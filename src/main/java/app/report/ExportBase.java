package app.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import t3.f.analysis.ArrayNode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.ObjectNode;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.TypedFieldNode;

/**
 * Base of the schema documentation writers: the analysis and its entries in document order. The
 * first entry is the root; then each field, numbered by its place (1., 1.2., ...), followed by
 * its types (instances) with the fields nested in them.
 */
public abstract class ExportBase {
	protected final SavedAnalysis analysis;
	protected final List<FieldEntry> entries = new ArrayList<>();

	protected ExportBase(SavedAnalysis analysis) {
		this.analysis = analysis;
		entries.add(new FieldEntry(analysis.root, Collections.emptyList()));
		ObjectNode top = analysis.root.getObjectNode();
		if (top != null) {
			addFields(top.getFields(), Collections.emptyList());
		}
	}

	private void addFields(Collection<DocumentField> fields, List<Integer> number) {
		int index = 1;
		for (DocumentField field : fields) {
			List<Integer> fieldNumber = append(number, index++);
			entries.add(new FieldEntry(field, fieldNumber));
			int typeIndex = 1;
			for (TypedFieldNode type : field.getChildren()) {
				List<Integer> typeNumber = append(fieldNumber, typeIndex++);
				entries.add(new FieldEntry(type, typeNumber));
				if (type instanceof ObjectNode) {
					addFields(((ObjectNode) type).getFields(), typeNumber);
				} else if (type instanceof ArrayNode) {
					addFields(((ArrayNode) type).getItems(), typeNumber);
				}
			}
		}
	}

	private static List<Integer> append(List<Integer> number, int index) {
		List<Integer> result = new ArrayList<>(number);
		result.add(index);
		return result;
	}
}
