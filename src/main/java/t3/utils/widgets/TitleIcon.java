package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;

/**
 * The icon drawn in a title, and where it is drawn (its top left corner in the title's control).
 */
interface TitleIcon {

    Image getIcon();

    int getIconX();

    int getIconY();
}
