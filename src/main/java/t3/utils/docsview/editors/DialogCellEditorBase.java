/*
 * Dialog cell editor base that, on Mac, replaces the default contents with a read-only Text where
 * Space is bound to DpiScale.click on the dialog button and Esc cancels the edit; on other
 * platforms the default contents stay and the button gets a ControlTraverseListener. Subclasses
 * supply openDialog, which the final openDialogBox wraps. One lazily created DialogFocusListener
 * is added to the text when focus is set, taken off while the dialog is open, and removed on
 * deactivate.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.DpiScale;

/**
 * Dialog cell editor that, on Mac, shows the value in a read-only text,
 * with Space opening the dialog and Esc cancelling the editor.
 */
public abstract class DialogCellEditorBase extends DialogCellEditor implements ContextEditor {
	
	protected Text textControl;
    protected Button dialogButton;

    protected t3.core.history.HistoryOptions editorContext;
    @Override
    public void setContext(t3.core.history.HistoryOptions context) {
        this.editorContext = context;
    }
    @Override
    public t3.core.history.HistoryOptions getContext() {
        return this.editorContext;
    }

	public DialogCellEditorBase(Composite parent) {
        super(parent);
	}


    /**
     * The focus listener is taken off while the dialog runs, since focus leaves the text for the
     * dialog, and put back afterwards; textControl is null off Mac, so both steps are skipped
     * there.
     */
    protected final Object openDialogBox(Control cellEditorWindow)
    {
        if (null != this.textControl) {
            this.textControl.removeFocusListener(getFocusListener());
        }

        Object result = this.openDialog(cellEditorWindow);

        if (null != this.textControl) {
            this.textControl.addFocusListener(getFocusListener());
        }

        return result;
    }

    protected abstract Object openDialog(Control cellEditorWindow);

    @Override
    protected Button createButton(Composite parent) {

        this.dialogButton = super.createButton(parent);

        // On Mac the button gets no traverse listener.
        if (Platform.isMac()) {
            return this.dialogButton;
        }

        this.dialogButton.addTraverseListener(new ControlTraverseListener(this));
        return this.dialogButton;
    }

  @Override
  protected Control createContents(Composite cell) {
    if (!Platform.isMac()) {
      return super.createContents(cell);
    }

    this.textControl = new Text(cell, SWT.NONE);
    this.textControl.setFont(cell.getFont());
    this.textControl.setBackground(cell.getBackground());
    this.textControl.setEditable(false);
    this.textControl.setDoubleClickEnabled(false);
    this.textControl.addTraverseListener(new ModifierTraverseListener(this));

    ShortcutTable shortcuts = new ShortcutTable();

    shortcuts.createForKeyCode(SWT.SPACE).bindRunnable(() -> DpiScale.click(this.dialogButton));
    shortcuts.createForKeyCode(SWT.ESC).bindRunnable(() -> fireCancelEditor());

    this.textControl.addKeyListener(ShortcutListeners.keyListener(shortcuts));
    return (this.textControl);
  }

	@Override
	protected void updateContents(Object value) 
	{
		// On Mac the value is shown in the text control
	    if (Platform.isMac()){
	    	// A null value is shown as an empty string.
	    	if (null == value) 
	    		this.textControl.setText("");
	    	else 
	    		this.textControl.setText(value.toString());
	    	
	    }
	    else{
	    	super.updateContents(value);
	    }
	}

    @Override
    protected void doSetFocus() {

        // On Mac the text control takes the focus
        if (Platform.isMac()) {

            this.textControl.setFocus();

            this.textControl.addFocusListener(this.getFocusListener());
        }
        else {
            super.doSetFocus();
        }
    }

    private FocusListener focusListener;

    /**
     * One instance is reused so that removeFocusListener gets the same object that was added; a
     * new instance each time would leave the old listener attached.
     */
    private FocusListener getFocusListener() {
        if (this.focusListener == null) {
            this.focusListener = new DialogFocusListener(this);
        }

        return focusListener;
    }

    @Override
    public void deactivate() {
        // The disposed check is needed because SWT throws when a listener is removed from a
        // disposed widget.
        if (null != this.textControl && !this.textControl.isDisposed()) {
            this.textControl.removeFocusListener(getFocusListener());
        }

        super.deactivate();
    }

}
