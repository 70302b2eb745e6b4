package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * What a tab shows before it has any content: an image, a bold title and a body that the caller
 * fills, as one block in the middle of the panel.
 */
public class EmptyStatePanel extends Composite {

    /**
     * @param centered whether the block is centred vertically too (otherwise it sits at the top)
     * @param content  fills the body; it gets the composite below the title
     */
    public EmptyStatePanel(Composite parent, Image image, String title, boolean centered, Consumer<Composite> content) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.columns().build());

        Composite block = new Composite(this, SWT.NONE);
        block.setLayout(GridLayoutBuilder.columns().build());
        block.setLayoutData(GridDataBuilder.aligned().align(SWT.CENTER, centered ? SWT.CENTER : SWT.TOP)
                .grab(true, true).build());

        Label imageLabel = new Label(block, SWT.NONE);
        imageLabel.setImage(image);
        imageLabel.setLayoutData(GridDataBuilder.aligned().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        Label titleLabel = new Label(block, SWT.NONE);
        titleLabel.setText(title);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        titleLabel.setLayoutData(GridDataBuilder.aligned().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        Composite body = new Composite(block, SWT.NONE);
        body.setLayout(GridLayoutBuilder.columns().margins(0, 0).build());
        body.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        content.accept(body);
    }
}
