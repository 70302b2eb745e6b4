/*
 * Applies the delimiter picked in the CSV import tab's combo to the tab's CSV options. A named
 * entry maps to a Delimiter constant and disables the free-text field, while "Other" enables and
 * focuses that field and takes its first character. Either way the target field names are reset
 * and the tab is marked dirty and refreshed.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelimiterSelectionListener extends SelectionAdapter {

    final CsvImportTab tab;

    DelimiterSelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        String typeName = tab.delimiterCombo.getText();
        if (!typeName.equals("Other")) {
            // The case labels must match the combo entries' text exactly; an unmatched label falls
            // to default and leaves the previous delimiter in place, though the text field is
            // still disabled.
            switch (typeName) {
                case "Comma (,)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.COMMA.getDelimiter();
                    break;
                case "Semicolon (;)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.SEMICOLON.getDelimiter();
                    break;
                case "Tab (\\t)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.TAB.getDelimiter();
                    break;
                case "Space ( )":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.SPACE.getDelimiter();
                    break;
                case "Dot (.)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.DOT.getDelimiter();
                    break;
                case "Ampersand (&)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.AMPERSAND.getDelimiter();
                    break;
                case "Dash (-)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.DASH.getDelimiter();
                    break;
                case "Slash (/)":
                    tab.csvOptions.delimiter = t3.utils.export.formatoptions.Delimiter.SLASH.getDelimiter();
                    break;
                default:
                    break;
            }
            tab.otherDelimiterText.setEnabled(false);
        } else {
            tab.otherDelimiterText.setEnabled(true);
            tab.otherDelimiterText.setFocus();
            // An empty field keeps the previous delimiter; for text such as "||" only the first
            // character '|' becomes the delimiter.
            if (!tab.otherDelimiterText.getText().isEmpty()) {
                tab.csvOptions.delimiter = tab.otherDelimiterText.getText().charAt(0);
            }
        }
        // Target field names are cleared on every selection, even when the chosen delimiter is the
        // same as before.
        tab.csvOptions.targetFieldNames = null;
        tab.markDirty();
        tab.refresh();

    }
}
