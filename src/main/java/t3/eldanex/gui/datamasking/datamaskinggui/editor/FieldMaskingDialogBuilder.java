package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMapping;

/**
 * Builds a {@link FieldMaskingDialog} for the given nodes.
 * <br><br>
 * Limitation: Only single selections allow being used for creating new rules
 */
public class FieldMaskingDialogBuilder
{
    private final List<FieldMapping> nodes;
    private final Shell                shell;

    /**
     * Defaults to EDIT, the only mode that accepts a list with other than one node.
     */
    private MaskingMode                mode = MaskingMode.EDIT;

    
    
    public FieldMaskingDialogBuilder(Shell shell, List<FieldMapping> nodes)
    {
        this.nodes = nodes;
        this.shell = shell;
    }
    

    
    public FieldMaskingDialogBuilder(Shell shell, FieldMapping node)
    {
        // List.of throws NullPointerException for a null node.
        this(shell, List.of(node));
    }



    /**
     * Allows the creation of child or sibling nodes using the selected nodes. 
     */
    public FieldMaskingDialogBuilder setMode(MaskingMode mode)
    {
        this.mode = mode;
        
        return this;
    }


    
    /**
     * Creates a dialog for masking the selected field or creating masking rules for the currently selected nodes
     */
    public FieldMaskingDialog build()
    {
        // Non-EDIT modes need exactly one node, so an empty list is rejected too. EDIT accepts any
        // size, including empty.
        if(this.nodes.size() != 1 && (this.mode != MaskingMode.EDIT))
        {
            throw new IllegalArgumentException("Child or sibling nodes cannot be added in bulk");
        }
        
        return new FieldMaskingDialog(this.shell, this.nodes, mode);
    }
}
