/*
 * Hosts a masking tab composite, built around one masking unit, inside a dialog with OK and Cancel
 * buttons. When the dialog area is created, the composite's selection is saved. Pressing Cancel
 * restores that selection before the dialog closes, so a cancelled edit leaves the selection as it
 * was at opening. getResult hands out the composite's exception log viewer when there is one.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabComposite;

public class FieldMaskingEditorDialog extends BaseDialog
{
    private final MaskingUnit        maskingConfig;
    /**
     * Null until createDialogArea assigns it; volatile so that a reader on another thread sees the
     * assignment.
     */
    private volatile MaskingTabComposite editorPanel;

    public FieldMaskingEditorDialog(Shell shell, MaskingUnit maskingConfig)
    {
        super(shell);
        
        this.maskingConfig = maskingConfig;
    }
    
    
    
    @Override
	protected Control createDialogArea(Composite parent)
	{
        setDialogTitle("Field Masking Editor");
		Composite container = (Composite)super.createDialogArea(parent);
		// Fills the parent, with a height hint of 400 and no width hint (-1).
		container.setLayoutData(GridDataBuilder
		    .createFill()
		    .grab(true, true)
		    .hint(-1, 400)
		    .build());

		this.editorPanel = new MaskingTabComposite(container, this.maskingConfig);
		// Taken right after construction, so cancelPressed has a snapshot to restore.
		this.editorPanel.saveSelection();

		return container;
	}

	
	
    @Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}
    

    
    /**
     * Empty when the editor panel has no exception log viewer, or is not built yet (a preview
     * thread asks while the dialog opens).
     */
    public Optional<CodeEditor> getResult()
    {
        CodeEditor codeEditor = this.editorPanel == null ? null : this.editorPanel.getExceptionLogViewer();
        if(SwtUtils.isNull(codeEditor))
        {
            return Optional.empty();
        }
        else
        {
            return Optional.of(codeEditor);
        }
    }
    
    
    
    @Override
    protected void cancelPressed()
    {
        // Undoes selection changes made in the panel before the dialog closes; this relies on
        // createDialogArea having run, since editorPanel is used without a null check.
        this.editorPanel.restoreSelection();
        
        super.cancelPressed();
	}
}
