package t3.utils.export.ui2;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.DocumentLoader;

/**
 * The tool item that opens the field masking editor of the JSON import. It can only be
 * enabled where data masking is available; the tool bar is laid out again on every change.
 */
class JsonMaskingToolItem extends ToolItem {

    final JsonImportTab owner;
    final Composite section;

    /**
     * SWT rejects widget subclasses unless checkSubclass is overridden, as below.
     */
    JsonMaskingToolItem(JsonImportTab owner, ToolBar parent, int style, Composite section) {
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
