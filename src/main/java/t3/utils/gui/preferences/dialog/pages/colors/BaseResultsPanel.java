package t3.utils.gui.preferences.dialog.pages.colors;

import java.util.function.Supplier;

import t3.utils.gui.updatelabels.ColorSettings;

/**
 * Another colour page whose current colours can be copied: its name and its current settings.
 */
public class BaseResultsPanel {
    private final String name;
    private final Supplier<ColorSettings> settings;

    public BaseResultsPanel(String name, Supplier<ColorSettings> settings) {
        this.name = name;
        this.settings = settings;
    }

    public String getName() {
        return name;
    }

    public ColorSettings getSettings() {
        return settings.get();
    }
}
