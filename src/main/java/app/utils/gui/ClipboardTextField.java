/*
 * Wraps an SWT Text widget to give it cut, copy and paste actions that each run an optional
 * callback afterwards, plus a right-click menu and keyboard shortcuts. Callers add their own items
 * and separators through addItem and addSeparator, which only store them in extraMenuItems.
 * rebuildMenu and bindKeyBindings both read that list, and the showDefaultMenu flag, at the moment
 * they are called. The constructor creates the widget and registers a MenuDetectHandler on it.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.export.ClipboardSource;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;

/** Proxy widget that wraps a text field to provide clipboard functionality for quick paste/copy/cut actions */
public class ClipboardTextField {
    private Text textWidget;
    private Runnable onPaste;
    private Runnable onCopy;
    private Runnable onCut;

    /**
     * Kept in insertion order. Separators and items appear in this order after the default
     * Cut/Copy/Paste group, or on their own when that group is hidden.
     */
    private List<MenuEntry> extraMenuItems = new ArrayList<>();
    private MenuDetectListener menuDetectListener = null;
    private boolean showDefaultMenu = true;

    public ClipboardTextField(Composite parent, int style) {
        textWidget = new Text(parent, style);

        attachMenuListener();
    }

    public Text getTextWidget() {
        return textWidget;
    }

    public String getText() {
        return textWidget.getText();
    }

    /**
     * Reads the clipboard through ClipboardSource and inserts the text at the caret; SWT's insert
     * replaces any selected text. When the clipboard has no text, readText gives null, the field
     * is left unchanged and onPaste does not run.
     */
    public void paste() {
        String text = ClipboardSource.create().readText();
        if (text != null) {
            textWidget.insert(text);
            if (onPaste != null) {
                onPaste.run();
            }
        }
    }

    /**
     * The widget copies the selection itself; onCopy runs even when nothing was selected.
     */
    public void copy() {
        textWidget.copy();
        if (onCopy != null) {
            onCopy.run();
        }
    }

    public void cut() {
        textWidget.cut();
        if (onCut != null) {
            onCut.run();
        }
    }

    public void setOnPaste(Runnable onPaste) {
        this.onPaste = onPaste;
    }

    public void setOnCopy(Runnable onCopy) {
        this.onCopy = onCopy;
    }

    public void setOnCut(Runnable onCut) {
        this.onCut = onCut;
    }

    private AcceleratorMenuItem addMenuItem(Menu menu, String label, Image img, Runnable action) {
        AcceleratorMenuItem menuItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        menuItem.setText(label);
        menuItem.setImage(img);
        if (action != null) {
            menuItem.addSelectionListener(new MenuRunAdapter(this, action));
        }

        return menuItem;
    }

    /**
     * Cut and Copy are enabled only if the selection count was above zero when the menu was built;
     * Paste is always enabled. The shortcut table is local, so it only supplies accelerator text
     * to the items.
     */
    private Menu addDefaultItems(Menu menu) {
        AcceleratorMenuItem menuItem;
        ShortcutTable table = new ShortcutTable();
        boolean textSelected = textWidget.getSelectionCount() > 0;

        menuItem = addMenuItem(menu, "Cut", ImageRegistry.getImage(IconName.Cut), this::cut);
        menuItem.setEnabled(textSelected);
        ShortcutBinder.bindAccelerator(menuItem, CommandId.CODE_EDITORS_CUT, table);

        menuItem = addMenuItem(menu, "Copy", ImageRegistry.getImage(IconName.Copy), this::copy);
        menuItem.setEnabled(textSelected);
        ShortcutBinder.bindAccelerator(menuItem, CommandId.CODE_EDITORS_COPY, table);

        menuItem = addMenuItem(menu, "Paste", ImageRegistry.getImage(IconName.Paste), this::paste);
        ShortcutBinder.bindAccelerator(menuItem, CommandId.CODE_EDITORS_PASTE, table);

        return menu;
    }

    /**
     * Returns the same object that is stored in the list, so settings made on it later show up on
     * the next rebuildMenu.
     */
    public MenuEntry addItem(String label, IconName icon, CommandId commandId, Runnable action) {
        MenuEntry entry = new MenuEntry(this, label, icon, commandId, action);
        extraMenuItems.add(entry);
        return entry;
    }

    public void addSeparator() {
        extraMenuItems.add(new MenuEntry(this));
    }

    /**
     * Builds a whole new pop-up menu each time, so enabled states reflect the current selection
     * and conditions.
     */
    final void rebuildMenu() {
        Menu popup = new Menu(textWidget.getShell(), SWT.POP_UP);
        ShortcutTable table = new ShortcutTable();
        if (showDefaultMenu) {
            popup = addDefaultItems(popup);
        }
        for (MenuEntry entry : extraMenuItems) {
            if (entry.separator) {
                new MenuItem(popup, SWT.SEPARATOR);
            } else {
                addEntry(popup, entry, table);
            }
        }

        // The new menu is installed before the old one is disposed, so the widget never holds a
        // disposed menu.
        Menu oldMenu = textWidget.getMenu();
        textWidget.setMenu(popup);
        if (oldMenu != null && !oldMenu.isDisposed()) {
            oldMenu.dispose();
        }
    }

    private void addEntry(Menu parentMenu, MenuEntry entry, ShortcutTable table) {
        AcceleratorMenuItem menuItem = addMenuItem(parentMenu, entry.text, ImageRegistry.getImage(entry.icon), entry.action);
        if (entry.commandId != null) {
            ShortcutBinder.bindAccelerator(menuItem, entry.commandId, table);
        }
        // The condition is evaluated on every rebuild. If it throws, the error is logged and the
        // item keeps its default enabled state.
        if (entry.enabledCondition != null) {
            try {
                menuItem.setEnabled(entry.enabledCondition.call());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public void setShowDefaultMenu(boolean showDefaultMenu) {
        this.showDefaultMenu = showDefaultMenu;
    }

    /**
     * Uses a fresh table each time. Only entries already added are bound, and the default
     * cut/copy/paste shortcuts are bound only while showDefaultMenu is true.
     */
    public void bindKeyBindings() {
        ShortcutTable table = new ShortcutTable();
        if (showDefaultMenu) {
            table.createForBinding(CommandId.CODE_EDITORS_CUT).bindRunnable(() -> cut());
            table.createForBinding(CommandId.CODE_EDITORS_COPY).bindRunnable(() -> copy());
            table.createForBinding(CommandId.CODE_EDITORS_PASTE).bindRunnable(() -> paste());
        }
        for (MenuEntry entry : extraMenuItems) {
            if (entry.separator) continue;
            // The action is null-checked when the key is pressed, so an entry without an action
            // binds a shortcut that does nothing.
            table.createForBinding(entry.commandId).bindRunnable(() -> {
                if (entry.action != null) {
                    entry.action.run();
                }
            });
        }
        ShortcutListeners.attach(textWidget, table);
    }

    private void attachMenuListener() {
        textWidget.addMenuDetectListener(new MenuDetectHandler(this));
    }
}
