package t3.utils.fields;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * An immutable representation for a combination of key code with a modifier mask or just a key code.
 */
public class KeyStroke implements KeyMatcher {

    private final int modifiers;

    /**
     * The key code can either be the alphabetic representation of the key or the {@link SWT} equivalent for non
     * character keys. The keycode can optionally also be 0 if no key is wanted.
     */
    private final int keyCode;



    public static KeyStroke of(int modifiers, int keycode) {
        return new KeyStroke(modifiers, keycode);
    }

    public static KeyStroke ofKeyCode(int keyCode) {
        return new KeyStroke(0, keyCode);
    }

    /**
     * Extracts the key stroke from an {@link KeyStroke#getAccelerator} value.
     */
    public static KeyStroke fromAccelerator(int accelerator) {
        // Splits an accelerator into modifier bits and key bits. For example, SWT.CTRL | 'S' gives
        // modifiers SWT.CTRL and key 'S'.
        return of(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
    }

    /**
     * Creates a KeyStroke object from a {@link KeyEvent}.
     */
    public static KeyStroke fromEvent(KeyEvent e) {
        return fromAccelerator(SWTKeySupport.convertEventToUnmodifiedAccelerator(e));
    }

    private KeyStroke(int modifiers, int keyCode) {
        // Rejects any bit outside SWT.MODIFIER_MASK. This catches a key code passed in the
        // modifiers position.
        if ((modifiers & SWT.MODIFIER_MASK) != modifiers) {
            throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. Have "
                    + "you mixed up your arguments perhaps?");
        }

        this.modifiers = modifiers;
        // Upper-casing here makes 'a' and 'A' produce equal strokes.
        this.keyCode = ShortcutBinder.toUpperKey(keyCode);
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // Expects an upper-cased key code. Bits of stateMask that are not modifiers are ignored.
        return this.keyCode == keyCode && ShortcutBinder.sameModifiers(modifiers, stateMask);
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Returns the key stroke as it would be represented in a {@link org.eclipse.swt.widgets.MenuItem#setAccelerator(int)}.
     */
    public int getAccelerator() {
        // The inverse of fromAccelerator, because modifier and key bits do not overlap.
        return modifiers | keyCode;
    }

    /**
     * Returns the key stroke in a human-presentable format.
     */
    public String format() {
        org.eclipse.jface.bindings.keys.KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(modifiers | keyCode);
        return SWTKeySupport.getKeyFormatterForPlatform().format(keyStroke);
    }

    public boolean hasKeyCode() {
        // A key code of 0 means the stroke consists of modifiers only.
        return keyCode != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyStroke other = (KeyStroke) o;
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString() {
        return format();
    }
}
