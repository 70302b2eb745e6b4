/*
 * Displays a horizontal trail of breadcrumb items with an image separator between neighbours. Each
 * setItems call throws away the previous widgets and rebuilds the whole row, handing the same
 * selection listener to every item.
 */
package app.utils.gui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public final class BreadcrumbBar extends Composite {
    /**
     * Holds a copy of the list most recently passed to setItems, and is replaced wholesale on each
     * call.
     */
    private final ArrayList items = new ArrayList<>();

    public BreadcrumbBar(Composite parent, int style) {
        super(parent, style);
    }

    public void setItems(List items,
                         Consumer selectionListener) {
        this.items.clear();
        this.items.addAll(items);
        for (Control child : Lists.newArrayList(getChildren())) {
            child.dispose();
        }
        // One column per item plus one per separator: 3 items give 3 * 2 - 1 = 5 columns (crumb,
        // separator, crumb, separator, crumb).
        setLayout(GridLayoutBuilder.fillDefaults().numColumns((items.size() * 2) - 1).equalWidth(false).spacing(5, 8).margins(5, 0).create());
        for (int i = 0; i < items.size(); i++) {
            // Entries must be FieldValueDescriptor instances; anything else throws
            // ClassCastException here.
            FieldValueDescriptor item = (FieldValueDescriptor) items.get(i);
            BreadcrumbItem textField = new BreadcrumbItem(this, item, selectionListener);
            textField.crumbText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
            // No separator follows the last item, which keeps the child count equal to the column
            // count.
            if ((i + 1) < items.size()) {
                Label separator = new Label(this, SWT.NONE);
                separator.setImage(ImageRegistry.get(IconName.BreadcrumbSeparator));
                separator.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
            }
        }
        // Passing true recomputes cached sizes so the freshly created children are measured.
        layout(true);
    }
}
