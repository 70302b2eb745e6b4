package t3.utils.gui.dialogs;

import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.DocNode;
import t3.utils.text.StringEscapers;

/**
 * Shows only field names. Any element that is not a DocNode gets an empty label.
 */
class FieldLabelProvider extends DocumentLabelProvider {
    final ChooseFieldsDialog fieldDialog;
    FieldLabelProvider(final ChooseFieldsDialog chooseFieldsDialog) {
        fieldDialog = chooseFieldsDialog;
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof DocNode) {
            // The name is passed through the XML escaper before it is displayed.
            return StringEscapers.XmlEscaper.escape(((DocNode) element).getName());
        } else {
            return "";
        }
    }
}
