/*
 * Applies a preset chosen in the stage tab's combo: it marks the builder as modified, selects the
 * template by its name, and updates the stage at its index.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class PresetComboListener extends SelectionAdapter {
  final AggregationStageTab parent;

  PresetComboListener(AggregationStageTab parent) {
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    Combo combo = (Combo) evt.getSource();
    String preset = combo.getText();
    // Matching is done on display text, so Custom and the "---" entry are ignored and any other
    // entry is treated as a template name.
    if (!preset.equals(StagePreset.CUSTOM.toString()) && !preset.equals(StagePreset.EMPTY.toString())) {
      parent.builder.setModified(true);
      parent.selectTemplate(preset);
      parent.builder.updateStage(parent.stage.getIndex(), false);
    }     
  } // widgetSelected()
}
