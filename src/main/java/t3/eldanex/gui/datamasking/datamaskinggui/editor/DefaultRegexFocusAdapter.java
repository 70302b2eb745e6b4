/*
 * Refills the regex panel's text field with the default pattern when the field loses focus while
 * blank, so it is not left empty after editing.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class DefaultRegexFocusAdapter extends FocusAdapter
{
    final RegexPanel host;
    DefaultRegexFocusAdapter(RegexPanel host)
    {
        this.host = host;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        // isBlank treats null, empty and whitespace-only text alike; any other entry is kept
        // untouched.
        if (StringUtils.isBlank(this.host.regexField.getText()))
        {
            this.host.regexField.setText(MaskingDefaults.DEFAULT_REGEX);
        }
    }
}
