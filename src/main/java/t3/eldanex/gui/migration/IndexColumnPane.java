/*
 * Form row for editing the index column name of an array-to-rows mapping. onLoad copies the
 * mapping's name into the text field, each edit calls the inherited refreshField, and onRefresh
 * writes the trimmed text back. For any other kind of FieldMapping the field shows empty and edits
 * are not stored.
 */
package t3.eldanex.gui.migration;

import static t3.eldanex.gui.migration.FormLayouts.fillHorizontal;
import static t3.eldanex.gui.migration.FormLayouts.fillHorizontalWrap;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.ArrayRowsMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;

class IndexColumnPane extends LabeledField {

	private Text indexColNameText;


	public IndexColumnPane(Composite parent) {
		super(parent, "Map array elements to SQL table rows and configure one mapping per element type.");

		Label indexLabel = new Label(this, SWT.WRAP);
		fillHorizontal(indexLabel);
		indexLabel.setText("Index column name:");

		indexColNameText = new Text(this, SWT.BORDER);
		fillHorizontalWrap(indexColNameText);
		indexColNameText.addModifyListener(ev -> refreshField());
	}


	@Override
	protected void onLoad() {

		FieldMapping m = (FieldMapping) get();
		String indCol = "";

		if (m instanceof ArrayRowsMapping) {
			indCol = ((ArrayRowsMapping) m).getIndexColumnName();
		}

		// A null name shows as empty text.
		indexColNameText.setText(StringUtils.trimToEmpty(indCol));
	}


	@Override
	protected void onRefresh() {

		FieldMapping m = (FieldMapping) get();

		if (m instanceof ArrayRowsMapping) {

			ArrayRowsMapping rm = (ArrayRowsMapping) m;
			String indCol = StringUtils.trimToEmpty(indexColNameText.getText());

			// Compares before setting so an unchanged name is not rewritten. For example, stored
			// "idx" and text " idx " trim to equal values, while a stored null and empty text
			// differ, so "" is stored.
			if (!Objects.equals(rm.getIndexColumnName(), indCol)) {
				rm.setIndexColumnName(indCol);
			}
		}
	}
}
