/*
 * Builds a composite whose body is an inner single-column composite. Callers fill the body only
 * through applyToContent, which passes that inner composite to their callback. The title is
 * applied last, after the body composite exists.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A panel with a heading and body.
 */
public class ContentPanel extends Composite {
    /**
     * Body container, handed out through {@link #applyToContent}.
     */
    private final Composite innerComposite;


    public ContentPanel(
            Composite parent,
            String title) {

        super(parent, SWT.NONE);

        // The panel itself has two columns with zero margins, while the body composite it holds
        // uses the simple one-column layout set just below.
        setLayout(GridLayoutBuilder.builder().numColumns(2).margin(0, 0).build());

        innerComposite = new Composite(this, SWT.NONE);
        innerComposite.setLayout(GridLayoutBuilder.simpleBuilder().build());

        SwtUtils.setTitle(this, title);
    }

    public void applyToContent(Consumer<Composite> cmd) {
        cmd.accept(innerComposite);
    }
}
