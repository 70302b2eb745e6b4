package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Puts the default count back into the "first characters" field when it is left blank.
 */
class DefaultCharCountFocusAdapter extends FocusAdapter
{
    final ShowFirstCharsComposite panel;

    DefaultCharCountFocusAdapter(ShowFirstCharsComposite panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        if (StringUtils.isBlank(panel.charCountText.getText())) {
            panel.charCountText.setText(Integer.toString(MaskingDefaults.DEFAULT_CHAR_COUNT));
        }
    }
}
