/*
 * Wraps an SWT MenuItem so the visible label carries the key binding on Windows and Linux. The
 * plain label is kept in a field, and updateAccelerator rebuilds the shown label from it plus a
 * formatted accelerator. setText and setAccelerator each route through this, so either call order
 * gives the same result. The static factories build push items, attach a listener and optionally
 * set the platform icon.
 */
package app.utils.gui;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.Platform;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public class AcceleratorMenuItem extends MenuItem {

    public static AcceleratorMenuItem createWithListener(String text, Menu parent, Listener listener) {
        AcceleratorMenuItem item = new AcceleratorMenuItem(parent, SWT.PUSH);
        item.setText(text);
        item.applyIcon();
        item.addListener(SWT.Selection, listener);
        return item;
    }

    public static AcceleratorMenuItem createWithSelectionListener(String text, Menu parent, SelectionAdapter adapter) {
        AcceleratorMenuItem item = new AcceleratorMenuItem(parent, SWT.PUSH);
        item.setText(text);
        item.applyIcon();
        item.addSelectionListener(adapter);
        return item;
    }

    /**
     * Same as createWithListener except that applyIcon is skipped, so the item gets no blank image
     * on non-Windows platforms.
     */
    public static AcceleratorMenuItem createWithoutIcon(String text, Menu parent, Listener l) {
        AcceleratorMenuItem item = new AcceleratorMenuItem(parent, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, l);
        return item;
    }

    /**
     * Holds the label without any accelerator suffix, so the suffix is never appended twice when
     * the label is rebuilt.
     */
    private String text = "";
    private int accelerator = 0;

    public AcceleratorMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    public AcceleratorMenuItem(Menu parent, int style, boolean accelerator) {
        super(parent, style);
    }

    public AcceleratorMenuItem(Menu parent, int style, int index) {
        super(parent, style, index);
    }

    /**
     * SWT throws when its widgets are subclassed unless checkSubclass is overridden, and the empty
     * body allows this class to exist.
     */
    protected void checkSubclass () {}

    public void applyIcon() {
        if (!Platform.isWindows())
            setImage(ImageRegistry.get(IconName.Blank));
    }

    @Override
    public void setAccelerator(int accelerator) {
        updateAccelerator(accelerator, false);
    }

    public void updateAccelerator(int acceleratorMask, boolean forceSet) {
        this.accelerator = acceleratorMask;

        // On Linux the native accelerator is installed only when forceSet is true. The label
        // suffix below is added either way.
        if (forceSet || !Platform.isLinux())
            super.setAccelerator(acceleratorMask);

        if (Platform.isWindows() || Platform.isLinux()) {
            String text = this.text;
            // A mask of 0 gives no suffix, so calling setAccelerator(0) returns the label to the
            // plain text on Windows and Linux.
            String acceleratorText = (acceleratorMask != 0)
                ? SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(acceleratorMask))
                : null;

            if (acceleratorText != null)
                if (Platform.isLinux()) {
                    text += "     (" + acceleratorText + ")";
                } else {
                    text += "\t" + acceleratorText;
                }

            super.setText(text);
        }
    }

    @Override
    public void setText(String string) {
        super.setText(string);
        this.text = string;

        // Reapplying the stored accelerator puts the suffix back onto the new label, because
        // super.setText above wrote only the plain string.
        if (accelerator != 0)
            setAccelerator(accelerator);
    }
}
