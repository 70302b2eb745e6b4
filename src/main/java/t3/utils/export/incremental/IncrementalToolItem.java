package t3.utils.export.incremental;

import app.task.DocumentLoader;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Tool item that refreshes its owner's status text and layout whenever its enabled state changes.
 */
class IncrementalToolItem extends ToolItem {
  final DataMaskingPanel owner;

  /**
   * SWT rejects widget subclasses unless checkSubclass is overridden, as below.
   */
  IncrementalToolItem(DataMaskingPanel owner, ToolBar parent, int style) {
    super(parent, style);
    this.owner = owner;
  }

  @Override
  protected void checkSubclass() {
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The item stays disabled while the licence has no data masking, whatever state is requested.
    // The owner's status and layout refresh on every call.
    if (DocumentLoader.isDataMaskingAvailable()) {
      super.setEnabled(enabled);
    } else {
      super.setEnabled(false);
    }
    owner.updateStatusText();
    owner.panel.layout();
  }

}
