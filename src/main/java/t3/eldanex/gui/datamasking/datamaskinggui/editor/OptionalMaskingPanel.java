package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract base class for the masking method panels.
 */
abstract class OptionalMaskingPanel extends AbstractMaskingPanel
{
    /**
     * Passes the checkbox choice through and adds no state of its own.
     */
    public OptionalMaskingPanel(Composite parent, EventDispatcher eventDispatcher, boolean createWarningOnChangeCheckbox)
    {
        super(parent, eventDispatcher, createWarningOnChangeCheckbox);
    }
}
