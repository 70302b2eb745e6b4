package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A panel with a content area and, on its right, an optional tool bar. Subclasses fill the
 * content area in {@link #initContent()} and the tool bar in {@link #afterToolBarCreated()};
 * both are called from this constructor.
 */
public abstract class ToolbarComposite extends Composite {

    protected Composite contentArea;
    protected ToolBar toolBar;

    protected ToolbarComposite(Composite parent, boolean showToolBar) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().columns(showToolBar ? 2 : 1).margins(0, 0).build());

        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        initContent();

        if (showToolBar) {
            toolBar = new ToolBar(this, SWT.FLAT | SWT.VERTICAL);
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.TOP).grab(false, false).build());
            afterToolBarCreated();
        }
    }

    /**
     * Creates the controls of the content area.
     */
    protected abstract void initContent();

    /**
     * Adds the items of the tool bar.
     */
    protected abstract void afterToolBarCreated();
}
