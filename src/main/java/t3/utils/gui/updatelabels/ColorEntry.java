package t3.utils.gui.updatelabels;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * One row of a ColorSettingsPanel: the kind of value coloured and its colour.
 */
public class ColorEntry {
    private final Object item;
    private final Category category;

    ColorEntry(Object item, RGB rgb) {
        this.item = item;
        this.category = new Category(item.toString(), rgb);
    }

    /** The stable key of the kind of value, its constant name. */
    String getKey() {
        return ((Enum<?>) item).name();
    }

    Object getItem() {
        return item;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * What a row shows: the description of the kind of value, its icon (none) and its colour.
     */
    public static class Category {
        private final String description;
        private RGB rgb;

        Category(String description, RGB rgb) {
            this.description = description;
            this.rgb = rgb;
        }

        public String getDescription() {
            return description;
        }

        public Image getIcon() {
            return null;
        }

        public RGB getRGB() {
            return rgb;
        }

        void setRGB(RGB rgb) {
            this.rgb = rgb;
        }
    }
}
