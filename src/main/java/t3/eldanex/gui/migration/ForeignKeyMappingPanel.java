/*
 * Labeled field that edits the foreign key name of a child-link mapping through a text box. onLoad
 * copies the name from the current value into the text, each text change triggers refreshField,
 * and onRefresh writes the text back into the mapping. For values that are not ChildLinkMapping
 * the text is cleared on load and edits are not stored.
 */
package t3.eldanex.gui.migration;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.ChildLinkMapping;
import app.utils.sqlexport.mongomappings.Mapping;

class ForeignKeyMappingPanel extends LabeledField {
  private Text foreignKeyName;

  public ForeignKeyMappingPanel(Composite parent) {
    super(parent, "Store data in a new SQL table and create a link using a foreign key on the new table.");

    Label label = new Label(this, SWT.WRAP);
    ((Label) layoutLabel(label)).setText("Foreign key name: ");
    foreignKeyName = (Text) layoutField(new Text(this, SWT.BORDER));
    foreignKeyName.addModifyListener(e -> {
      refreshField();
    });
  }

  @Override
  protected void onLoad() {
    Mapping mapping = (Mapping) get();
    // Shown when the value is not a child-link mapping, including when it is null.
    String name = "";

    if (mapping instanceof ChildLinkMapping) {
      ChildLinkMapping foreignKeyMapping = (ChildLinkMapping) mapping;
      name = foreignKeyMapping.getForeignKeyName();
    }

    this.foreignKeyName.setText(name);
  }

  @Override
  protected void onRefresh() {
    Mapping mapping = (Mapping) get();
    String name = this.foreignKeyName.getText();

    if (mapping instanceof ChildLinkMapping) {
      ChildLinkMapping foreignKeyMapping = (ChildLinkMapping) mapping;

      // Writes only on a real change, so the modify event that onLoad's setText fires with the
      // same name leaves the mapping untouched.
      if (!Objects.equals(foreignKeyMapping.getForeignKeyName(), name)) {
        foreignKeyMapping.setForeignKeyName(name);
      }
    }
  }
}
