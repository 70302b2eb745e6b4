package t3.utils.bookmarks.ui.editors;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.QueryType;
import app.utils.gui.LabeledTextField;

/**
 * Interface for all panels that allow editing a query.
 */
public interface QueryPanel {

    /**
     * Constructs a query item based upon the values currently in it.
     * @return the query history item
     * @throws Exception if an error occurs
     */
    AbstractHistoryItem buildResult() throws Exception;

    /**
     * Gets the text from a field. If the field is not set then the default value is used instead.
     * @param field the field to get the text from
     * @return the text in the field
     */
    default String getFieldText(LabeledTextField field) {
        // An absent value and whitespace-only text both fall back to the field's default text, so
        // a cleared field never yields "".
        String text = field.getEnteredText().orElse("");

        if (StringUtils.isBlank(text)) {
            text = field.getDefaultText();
        }

        return text;
    }

    /**
     * Gets the kind of query this panel represents.
     * @return the query kind
     */
    QueryType getKind();
}
