package app.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A bulleted list: one row per entry, a bullet and the entry's content beside it.
 */
public final class BulletList {

    private BulletList() {
    }

    /**
     * @param entries each builds its row's content in the composite it is given, laid out with the
     *                given grid data (which fills the row's width)
     * @return the composite holding the list
     */
    public static Composite create(Composite parent, List<LayoutConfigurer> entries) {
        Composite list = new Composite(parent, SWT.NONE);
        list.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 0).build());
        list.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        for (LayoutConfigurer entry : entries) {
            Label bullet = new Label(list, SWT.NONE);
            bullet.setText("\u2022");
            bullet.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.TOP).build());
            GridData data = GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build();
            entry.configure(list, data);
        }
        return list;
    }
}
