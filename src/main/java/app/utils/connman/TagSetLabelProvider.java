/*
 * Turns each read preference tag set into its tags as "name:value" joined by ", "; an empty set
 * gives an empty string.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a read preference tag set as its tags, e.g. "dc:east, rack:1".
 */
class TagSetLabelProvider extends LabelProvider {

    final ConnectionDialog dialog;

    TagSetLabelProvider(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof TagSet) {
            List<String> parts = new ArrayList<>();
            for (Tag tag : (TagSet) element) {
                parts.add(tag.getName() + ":" + tag.getValue());
            }
            return String.join(", ", parts);
        }
        // Any other element falls back to LabelProvider, which gives its toString, or "" for null.
        return super.getText(element);
    }
}
