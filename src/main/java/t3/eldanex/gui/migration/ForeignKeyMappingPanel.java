package t3.eldanex.gui.migration;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.ForeignKeyMapping;
import app.utils.sqlexport.mongomappings.Mapping;

class ForeignKeyMappingPanel extends AsyncChartLoader {
  private Text foreignKeyName;

  public ForeignKeyMappingPanel(Composite parent) {
    super(parent, "Store data in a new SQL table and create a link using a foreign key on the new table.");

    Label label = new Label(this, SWT.WRAP);
    ((Label) addLabel(label)).setText("Foreign key name: ");
    foreignKeyName = (Text) addInput(new Text(this, SWT.BORDER));
    // Every edit to the name triggers validation.
    foreignKeyName.addModifyListener(e -> {
      validate();
    });
  }

  /**
   * Any mapping that is not a foreign key mapping clears the field to an empty name.
   */
  @Override
  protected void loadFromMapping(Mapping mapping) {
    String name = "";

    if (mapping instanceof ForeignKeyMapping) {
      ForeignKeyMapping foreignKeyMapping = (ForeignKeyMapping) mapping;
      name = foreignKeyMapping.getForeignKeyName();
    }

    this.foreignKeyName.setText(name);
  }

  /**
   * Only foreign key mappings are written, and only when the name actually changed. Empty text is
   * stored as an empty name.
   */
  @Override
  protected void saveToMapping(Mapping mapping) {
    String name = this.foreignKeyName.getText();

    if (mapping instanceof ForeignKeyMapping) {
      ForeignKeyMapping foreignKeyMapping = (ForeignKeyMapping) mapping;

      if (!Objects.equals(foreignKeyMapping.getForeignKeyName(), name)) {
        foreignKeyMapping.setForeignKeyName(name);
      }
    }
  }
}
