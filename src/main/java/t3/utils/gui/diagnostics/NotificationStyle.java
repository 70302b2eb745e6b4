/*
 * Three notification styles, each holding a background colour, a border colour, a text colour and
 * an icon. The colours are resolved from theme keys, with fallback RGB values, when the enum is
 * first used. All three share the same named text colour. NotificationPanel fills its box with the
 * background, draws its border with the foreground colour and writes its link in the text colour.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.images.IconName;
import t3.utils.gui.theming.Theme;

public enum NotificationStyle {
    INFO(Theme.color("info-composite-background", new RGB(0xDD, 0xE7, 0xF6)),
         Theme.color("info-composite-foreground", new RGB(0xBC, 0xBC, 0xBC)),
         Theme.namedColor("colored-notification-composite-text"),
         IconName.InfoBlueBackground),
    WARNING(Theme.color("warning-composite-background", new RGB(0xFF, 0xF4, 0xCE)),
            Theme.color("warning-composite-foreground", new RGB(0xBC, 0xBC, 0xBC)),
            Theme.namedColor("colored-notification-composite-text"),
            IconName.WarningYellowBackground),
    ERROR(Theme.color("error-composite-background", new RGB(0xFD, 0xE7, 0xE9)),
            Theme.color("error-composite-foreground", new RGB(0xBC, 0xBC, 0xBC)),
            Theme.namedColor("colored-notification-composite-text"),
            IconName.ErrorRedBackground);

    /**
     * The fields are package-private so NotificationPanel reads them directly; the getters serve
     * code in other packages.
     */
    final Color backgroundColor;
    final Color foregroundColor;
    final Color textColor;
    final IconName icon;

    NotificationStyle(Color backgroundColor, Color foregroundColor, Color textColor, IconName icon) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.textColor = textColor;
        this.icon = icon;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public IconName getIcon() {
        return icon;
    }
}
