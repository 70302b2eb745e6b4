package app.sharing;

import t3.utils.gui.images.IconName;

/**
 * The kind of a stored item (a task type, a connection type): its icon and its description.
 */
public interface AccountKey {

    IconName getIcon();

    String getDescription();
}
