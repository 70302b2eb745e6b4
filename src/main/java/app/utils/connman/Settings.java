package app.utils.connman;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour settings of a connection or folder: its own colour (defaultRGB, null for none), the
 * colours given to names below it (colorMap) and when they were last seen. Written by
 * SettingsConverter.
 */
public class Settings {

    static final Integer FORMAT_VERSION = 1;

    Map colorMap = new HashMap();
    RGB defaultRGB;
    Instant lastSeen;

    /**
     * The colour of the connection or folder, or null for none.
     */
    public Color getColor() {
        return defaultRGB == null ? null : new Color(defaultRGB);
    }

    public void setColor(Color color) {
        defaultRGB = color == null ? null : color.getRGB();
    }

    /**
     * The colour given to a name below the connection, such as a database, its collections folder
     * and a collection: the colour of the longest leading part of the path that has one, else the
     * connection's own colour; null when there is none.
     */
    public Color getColor(String... path) {
        for (int n = path.length; n > 0; n--) {
            Object rgb = colorMap.get(String.join("/", Arrays.asList(path).subList(0, n)));
            if (rgb instanceof RGB) {
                return new Color((RGB) rgb);
            }
        }
        return getColor();
    }
}
