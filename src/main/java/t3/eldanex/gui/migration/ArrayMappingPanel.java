/*
 * Labeled field that shows only a description of array-element mapping; its load and refresh hooks
 * do nothing, so it edits no state.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

class ArrayMappingPanel extends LabeledField {

  public ArrayMappingPanel(Composite parent) {
    super(parent, "Map array elements to SQL table columns and configure one mapping per element index.");
  }

  @Override
  protected void onLoad() {

  }

  @Override
  protected void onRefresh() {

  }


}
