package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A text entry of a {@link BulletList}; the text may hold links ({@code <a href="...">}).
 */
public class CssUrlRegistry implements LayoutConfigurer {

    private final String text;

    public CssUrlRegistry(String text) {
        this.text = text;
    }

    @Override
    public void configure(Composite cmp, GridData gd) {
        Link link = new Link(cmp, SWT.WRAP);
        link.setText(text);
        gd.widthHint = 0;
        link.setLayoutData(gd);
    }
}
