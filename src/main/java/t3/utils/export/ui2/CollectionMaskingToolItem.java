package t3.utils.export.ui2;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.DocumentLoader;

/**
 * The tool item that opens the field masking editor of the collection import. It can only be
 * enabled where data masking is available; the masking section is laid out again on every change.
 */
class CollectionMaskingToolItem extends ToolItem {

    final CollectionImportTab owner;
    final Composite section;

    /**
     * SWT rejects widget subclasses unless checkSubclass is overridden, as below.
     */
    CollectionMaskingToolItem(CollectionImportTab owner, ToolBar parent, int style, Composite section) {
        super(parent, style);
        this.owner = owner;
        this.section = section;
    }

    @Override
    protected void checkSubclass() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && DocumentLoader.isDataMaskingAvailable());
        section.layout();
    }
}
