/*
 * Shows an info icon and a wrapping message centred in the content area, with a Run button in the
 * toolbar. The content is one column of four rows: two grabbing spacers around the icon and the
 * message, which keeps those two vertically centred. setInfoText changes the message and relays
 * out, while setBackground and setEnabled pass their change on to the labels and the Run button,
 * so they need initContent and afterToolBarCreated to have built those widgets first.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolbarComposite;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows a centered info message with a run button in the toolbar.
 */
public class StageInfoPanel extends ToolbarComposite {
    /**
     * Kept in a protected field; this class itself never calls it, and the Run button's handler is
     * given the whole panel.
     */
    protected Runnable refreshAction;

    protected Label infoLabel;
    protected Label iconLabel;
    protected Label topLabel;
    protected Label bottomLabel;

    protected ToolItem runItem;


    // ############################################################################
    // Constructor
    // ############################################################################

    public StageInfoPanel
            (
                    Composite parent,
                    Runnable refreshAction
            ) {
        // The field is assigned after super returns, so any hook the superclass runs during
        // construction still sees refreshAction as null.
        super(parent, true);
        this.refreshAction = refreshAction;
    }


    // ############################################################################
    // Initialize
    // ############################################################################

    @Override
    protected void initContent() {
        contentArea.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(1)
                .create()
        );

        // A vertical spacer.
        topLabel = new Label(contentArea, SWT.NONE);
        // This spacer and the bottom one both grab extra vertical space, sharing it so icon and
        // message stay centred vertically.
        topLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());

        // Icon label.
        iconLabel = new Label(contentArea, SWT.NONE);
        iconLabel.setImage(ImageRegistry.getImage(IconName.Info));

        iconLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        iconLabel.setAlignment(SWT.CENTER);

        // Message label.
        infoLabel = new Label(contentArea, SWT.WRAP);

        // Horizontal fill together with SWT.WRAP lets long messages wrap at the panel's width
        // instead of widening it.
        infoLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        infoLabel.setAlignment(SWT.CENTER);

        // A vertical spacer.
        bottomLabel = new Label(contentArea, SWT.NONE);
        bottomLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());
    }


    /**
     * Set the text to display in the center of the screen.
     */
    public void setInfoText(String message) {
        infoLabel.setText(message);
        // Relayout from the parent because new text can change the wrapped label's height and with
        // it the centring.
        infoLabel.getParent().layout(true, true);
    }


    @Override
    protected void afterToolBarCreated() {
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(ImageRegistry.getImage(IconName.Run));
        runItem.setToolTipText("Run");

        // The handler receives this panel rather than the refresh action itself.
        runItem.addSelectionListener(new RunButtonHandler(this));
    }


    // ############################################################################
    // Overrides
    // ############################################################################

    @Override
    public void setBackground(Color color) {
        // Each label gets the same colour so the whole content area matches; this relies on
        // initContent having created the labels.
        super.setBackground(color);
        infoLabel.setBackground(color);
        iconLabel.setBackground(color);
        topLabel.setBackground(color);
        bottomLabel.setBackground(color);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The Run toolbar item follows the panel's enabled state; it exists only after
        // afterToolBarCreated has run.
        runItem.setEnabled(enabled);
    }

}
