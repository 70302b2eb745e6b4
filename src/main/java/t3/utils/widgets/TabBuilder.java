package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the title of a tab of a ContentTabFolder. A tab that shows an indicator gets leading
 * spaces in its title to leave room for it: seven, or four when the tab also shows an icon.
 */
public class TabBuilder {
    private static final String TITLE_PADDING = "       ";
    private static final String ICON_PADDING = "    ";

    final ContentTabFolder folder;
    final String text;
    final Composite editor;

    TabBuilder(ContentTabFolder folder, String text, Composite editor) {
        this.folder = folder;
        this.text = text;
        this.editor = editor;
    }

    /**
     * @param withIcon whether the tab also shows an icon, which takes part of the room
     * @return the title with the room for the indicator when the tab has one
     */
    String decorateText(CTabItem item, String title, boolean withIcon) {
        if (folder.switcher.contentFor(item) == null) {
            return title;
        }
        return (withIcon ? ICON_PADDING : TITLE_PADDING) + title;
    }

    /** The title without the room left for the indicator, for the tooltip. */
    String stripExtraSpace(CTabItem item) {
        return item.getText().trim();
    }
}
