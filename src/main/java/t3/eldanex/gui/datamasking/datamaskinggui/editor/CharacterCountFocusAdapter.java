package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Puts the default length back into the random string length field when it is left blank.
 */
class CharacterCountFocusAdapter extends FocusAdapter
{
    final RandomStringPanel panel;

    CharacterCountFocusAdapter(RandomStringPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        if (StringUtils.isBlank(panel.characterCountField.getText())) {
            panel.characterCountField.setText(Integer.toString(MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS));
        }
    }
}
