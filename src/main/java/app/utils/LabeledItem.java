package app.utils;

import org.eclipse.swt.graphics.Image;

/**
 * A list row with an image, a title and a subtitle below it.
 */
public class LabeledItem {

    private final Image image;
    private final String title;
    private final String subtitle;

    public LabeledItem(Image image, String title, String subtitle) {
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Image getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
