package app.utils.connman;

import java.time.Instant;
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
}
