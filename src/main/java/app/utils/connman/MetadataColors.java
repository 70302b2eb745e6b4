package app.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colour a shared connection's metadata names, as hex text like "#ffcc00" (the "#" may be
 * missing). Empty or unreadable text gives no colour.
 */
final class MetadataColors {

    private final RGB rgb;

    private MetadataColors(RGB rgb) {
        this.rgb = rgb;
    }

    static MetadataColors resolve(String colorName) {
        if (colorName == null) {
            return new MetadataColors(null);
        }
        String hex = colorName.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6) {
            return new MetadataColors(null);
        }
        try {
            int value = Integer.parseInt(hex, 16);
            return new MetadataColors(new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff));
        } catch (NumberFormatException e) {
            return new MetadataColors(null);
        }
    }

    /**
     * The colour, or null for none.
     */
    Color getColor() {
        return rgb == null ? null : new Color(rgb);
    }
}
