package t3.utils.gui.updatelabels;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.RGB;

import app.utils.document.FieldType;
import t3.utils.gui.preferences.dialog.pages.colors.ReportWriter;

/**
 * The colours of one result view: whether values are coloured at all, and the colour of each kind
 * of value, keyed by the constant name of the kind. encode and decode turn it into the text the
 * preferences store.
 */
public class ColorSettings {

    /** Colours given to the kinds in order, repeating when there are more kinds. */
    private static final RGB[] PALETTE = {
        new RGB(0, 128, 0), new RGB(0, 0, 205), new RGB(170, 0, 170), new RGB(160, 82, 45),
        new RGB(128, 128, 128), new RGB(0, 128, 128), new RGB(205, 92, 0), new RGB(70, 70, 160)
    };

    private final boolean showColors;
    private final Map<String, RGB> colors;

    public ColorSettings(boolean showColors, List<ColorEntry> entries) {
        this.showColors = showColors;
        this.colors = new LinkedHashMap<>();
        for (ColorEntry entry : entries) {
            colors.put(entry.getKey(), entry.getCategory().getRGB());
        }
    }

    private ColorSettings(boolean showColors, Map<String, RGB> colors) {
        this.showColors = showColors;
        this.colors = colors;
    }

    /** The defaults of the table and tree views: one colour per selectable field type. */
    public static ColorSettings fieldTypeDefaults() {
        return defaults(Arrays.asList(FieldType.getSelectableTypes()));
    }

    /** The defaults of the JSON view and the editors. */
    public static ColorSettings jsonDefaults() {
        return defaults(Arrays.asList(ReportWriter.values()));
    }

    private static ColorSettings defaults(List<? extends Enum<?>> kinds) {
        Map<String, RGB> colors = new LinkedHashMap<>();
        for (int i = 0; i < kinds.size(); i++) {
            colors.put(kinds.get(i).name(), PALETTE[i % PALETTE.length]);
        }
        return new ColorSettings(true, colors);
    }

    public boolean isShowColors() {
        return showColors;
    }

    /** The colour of a kind of value, or null when none is set. */
    public RGB getColor(Enum<?> kind) {
        return colors.get(kind.name());
    }

    Map<String, RGB> getColors() {
        return Collections.unmodifiableMap(colors);
    }

    /** As "true;STRING=0,128,0;DATE=..." */
    public String encode() {
        return showColors + colors.entrySet().stream()
            .map(e -> ";" + e.getKey() + "=" + e.getValue().red + "," + e.getValue().green + "," + e.getValue().blue)
            .collect(Collectors.joining());
    }

    /**
     * Reads what encode wrote. Kinds missing from the text keep their colour of the defaults given;
     * null text gives the defaults.
     */
    public static ColorSettings decode(String text, ColorSettings defaults) {
        if (text == null || text.isEmpty()) {
            return defaults;
        }
        String[] parts = text.split(";");
        Map<String, RGB> colors = new LinkedHashMap<>(defaults.colors);
        for (int i = 1; i < parts.length; i++) {
            String[] keyValue = parts[i].split("=", 2);
            String[] rgb = keyValue[1].split(",");
            colors.put(keyValue[0], new RGB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
        }
        return new ColorSettings(Boolean.parseBoolean(parts[0]), colors);
    }
}
