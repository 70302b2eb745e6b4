/*
 * Keeps menu accelerators and tool item tooltips in step with a command's key combinations, and
 * supplies the key normalisation and modifier comparison used by key matching. The bind methods
 * set the current value once. They then register an application preferences listener that
 * reapplies it on the widget's UI thread when the "shortcutManager" key changes. A dispose
 * listener removes that preferences listener again.
 */
package t3.utils.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceListener;
import t3.utils.widgets.DpiScale;

/**
 * Utility class for working with shortcuts.
 */
public class ShortcutBinder {

    public static void applyAccelerator(MenuItem menuItem, CommandId binding) {
        if (DpiScale.isNullOrDisposed(menuItem)) return;
        menuItem.setAccelerator(binding.getFirstAccelerator());
    }

    public static void bindAccelerator(AcceleratorMenuItem menuItem, CommandId binding, ShortcutTable table) {
        if (DpiScale.isNullOrDisposed(menuItem)) return;

        // The menu item shows only the first combination as its accelerator.
        menuItem.updateAccelerator(binding.getFirstAccelerator(), true);

        table.create((keyCode, statemask) -> {
            // The first combination is skipped because it is already the menu item's accelerator.
            // The table handles only the extra ones and fires a Selection event just like a menu
            // click.
            return binding.getKeyCombinations().stream().skip(1)
                    .anyMatch(keyStroke -> keyStroke.matches(keyCode, statemask));
        }).withCondition(element -> !menuItem.isDisposed() && menuItem.isEnabled())
                .bindRunnable(() -> menuItem.notifyListeners(SWT.Selection, new Event()));

        // Preference changes may arrive off the UI thread, so the update is queued on the widget's
        // display before the item is touched.
        PreferenceListener listener = keys -> DpiScale.asyncExec(menuItem, (Runnable) () -> {
            if (keys.contains("shortcutManager")) {
                menuItem.updateAccelerator(binding.getFirstAccelerator(), true);
            }
        });
        AppPreferences.getInstance().addListener(listener);
        // Without removal, the preferences singleton would keep the listener and the disposed
        // widget alive.
        menuItem.addDisposeListener(e -> AppPreferences.getInstance().removeListener(listener));
    }

    public static void setTooltip(ToolItem toolItem, String prefix, CommandId binding, String suffix) {
        if (DpiScale.isNullOrDisposed(toolItem)) return;
        String bindingString = binding.formatFirstKeyCombination();
        // For prefix "Save", a first combination formatted as "Ctrl+S" and an empty suffix, this
        // gives "Save (Ctrl+S)". With no combination it gives just "Save", with no empty brackets.
        toolItem.setToolTipText(prefix + (bindingString.isEmpty() ? "" : " (" + bindingString + ")") + suffix);
    }

    public static void bindTooltip(ToolItem toolItem, String prefix, CommandId binding, String suffix) {
        if (DpiScale.isNullOrDisposed(toolItem)) return;

        setTooltip(toolItem, prefix, binding, suffix);

        PreferenceListener listener = keys -> DpiScale.asyncExec(toolItem, (Runnable) () -> {
            if (keys.contains("shortcutManager")) {
                setTooltip(toolItem, prefix, binding, suffix);
            }
        });
        AppPreferences.getInstance().addListener(listener);
        toolItem.addDisposeListener(e -> AppPreferences.getInstance().removeListener(listener));
    }

    public static void setTooltipDefault(ToolItem toolItem, String prefix, CommandId binding) {
        bindTooltip(toolItem, prefix, binding, "");
    }

    /**
     * To prevent the necessity to write handlers for different letter casing, convert all keys to uppercase during
     * registration and for the event's value initially.
     */
    public static int toUpperKey(int keyCode) {
        // Values above 65535 are not char values, so the Character checks are skipped. SWT codes
        // for non-character keys fall here and pass through unchanged. For example 'a' (97)
        // becomes 'A' (65), while digits and symbols stay as they are.
        if (keyCode > 65535) {
            return keyCode;
        } else {
            return Character.isDefined(keyCode) && Character.isLetter(keyCode) ? Character.toUpperCase(keyCode) : keyCode;
        }
    }

    public static KeyMatcher letterKeyMatcher() {
        // Matches Return or Enter pressed with no modifier at all.
        return (keyCode, mask) -> mask == 0 && DpiScale.isLetterKey(keyCode);
    }

    /**
     * Only compares the pure modifiers in <code>stateMask</code>.
     */
    public static boolean sameModifiers(int stateMask1, int stateMask2) {
        // Bits outside SWT.MODIFIER_MASK are ignored, so two masks that differ only in such bits
        // compare as equal.
        return (stateMask1 & SWT.MODIFIER_MASK) == (stateMask2 & SWT.MODIFIER_MASK);
    }
}
