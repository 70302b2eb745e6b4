/*
 * Sidebar tab that shows its text rotated by -90 degrees; clicks on the label run the callback,
 * and the label repeats the cursor and hover listener because events over a child control go to
 * the child rather than the tab.
 */
package eldanex.gui.sharing;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.gui.RotatedLabel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class SidebarTab extends SidebarSection {

    public SidebarTab(Composite parent, String text, Supplier showSupplier, Runnable callback) {
        super(parent, showSupplier, SWT.NONE);
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        RotatedLabel label = new RotatedLabel(this, text, -90f);
        label.setFont(FontFactory.getFont(FontKey.SIDEBAR_TAB_FONT, SwtUtils.getDisplay()));
        label.setLayout(GridLayoutBuilder.fillDefaults().create());
        // A temporary GC measures the text width; that width plus 20 becomes the label's height
        // hint because the text runs vertically, and the GC is disposed right after.
        GC gc = new GC(label);
        label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(-1, gc.textExtent(text).x + 20).create());
        gc.dispose();
        label.addMouseListener(new MouseUpActionListener(this, callback));
        label.setCursor(sidebarCursor);
        label.addMouseTrackListener(createTrackListener());
    }

}
