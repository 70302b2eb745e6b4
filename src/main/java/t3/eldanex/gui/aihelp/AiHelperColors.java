package t3.eldanex.gui.aihelp;

import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;

/**
 * The colours of the AI helper: its header gradient and the boxes of its answers.
 */
public final class AiHelperColors {

    /** The header's gradient, top to bottom. */
    public static final Color[] GRADIENT = {ColorUtils.rgb(0xE8, 0xE4, 0xF8), ColorUtils.rgb(0xDC, 0xE8, 0xF8)};

    public static final Color ENTRY_BACKGROUND = ColorUtils.rgb(0xF6, 0xF8, 0xFA);

    public static final Color ENTRY_FOREGROUND = ColorUtils.rgb(0x24, 0x29, 0x2E);

    private AiHelperColors() {
    }
}
