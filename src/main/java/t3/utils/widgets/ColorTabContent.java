package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * A tab's content that gives its tab a color of its own.
 */
public interface ColorTabContent {

    /** The tab's color, or null for the default one. */
    Color getColor();
}
