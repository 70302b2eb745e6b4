package app.utils.gui;

import java.util.concurrent.Callable;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

/**
 * An extra entry of a {@link ClipboardTextField}'s context menu: a labelled action with an icon
 * and a key binding, or a separator.
 */
public class MenuEntry {
    final ClipboardTextField owner;
    final boolean separator;
    final String text;
    final IconName icon;
    final CommandId commandId;
    final Runnable action;

    /** Decides, each time the menu is built, whether the entry is enabled; null for always. */
    Callable<Boolean> enabledCondition;

    MenuEntry(ClipboardTextField owner, String text, IconName icon, CommandId commandId, Runnable action) {
        this.owner = owner;
        this.separator = false;
        this.text = text;
        this.icon = icon;
        this.commandId = commandId;
        this.action = action;
    }

    /** A separator. */
    MenuEntry(ClipboardTextField owner) {
        this.owner = owner;
        this.separator = true;
        this.text = null;
        this.icon = null;
        this.commandId = null;
        this.action = null;
    }
}
