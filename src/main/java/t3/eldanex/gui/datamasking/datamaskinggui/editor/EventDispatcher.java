package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskPreviewComposite;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

/**
 * Passes the changes of the field masking dialog to its preview: the preview masks its example
 * again with the selected rule, after a panel's option change has been written to the rule.
 */
public class EventDispatcher
{
    private final FieldMaskingDialog dialog;
    private MaskPreviewComposite preview;

    public EventDispatcher(FieldMaskingDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Sets the preview; changes reported before are not shown.
     */
    public void bind(MaskPreviewComposite preview)
    {
        this.preview = preview;
    }

    /**
     * @param data what changed, if the event carries it
     */
    public void dispatch(MaskingEvent event, Object data)
    {
        if (preview == null || preview.isDisposed()) {
            return;
        }
        MaskingRule rule = dialog.getCurrentRule();
        if (rule != null) {
            // The method panels report option changes, some (the percentage radios) as an example
            // change, so the options shown are written to the rule first; the rule's panel exists.
            if (event != MaskingEvent.TYPE_CHANGE) {
                dialog.applyCurrentOptions();
            }
            preview.applyMask(rule);
        }
    }
}
