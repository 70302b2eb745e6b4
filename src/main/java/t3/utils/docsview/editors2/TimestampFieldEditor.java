package t3.utils.docsview.editors2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.BrowsableTextCellEditor;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.extended.editors.helpers.TimestampHelper;

/**
 * A browsable text cell editor whose browse action uses a TimestampHelper created in
 * createHelper.
 */
public class TimestampFieldEditor extends BrowsableTextCellEditor {

    public TimestampFieldEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected BinaryEditorDialogBase createHelper() {
        return new TimestampHelper();
    }
}
