/*
 * When the percent-subtract panel's percentage field loses focus while blank, writes the default
 * percentage back into it so the field does not stay empty.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class FocusLostDefaultAdapter extends FocusAdapter
{
    final PercentSubtractPanel settingsPanel;

    FocusLostDefaultAdapter(PercentSubtractPanel settingsPanel)
    {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        // Only blank text is replaced; any non-blank entry, even one that is not a number, is left
        // as it is.
        if (StringUtils.isBlank(this.settingsPanel.percentageField.getText()))
        {
            this.settingsPanel.percentageField.setText(Integer.toString(MaskingDefaults.DEFAULT_PERCENTAGE));
        }
    }
}
