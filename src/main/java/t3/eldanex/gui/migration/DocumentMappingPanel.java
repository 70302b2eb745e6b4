/*
 * Labeled field that only displays a description for document mapping; its load and refresh hooks
 * do nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

class DocumentMappingPanel extends LabeledField {
  public DocumentMappingPanel(Composite parent) {
    super(parent, "Map documents in a collection to SQL.");
  }
  
  
  @Override
  protected void onLoad() {
  
  }
  
  @Override
  protected void onRefresh() {

  }
  
  
}
