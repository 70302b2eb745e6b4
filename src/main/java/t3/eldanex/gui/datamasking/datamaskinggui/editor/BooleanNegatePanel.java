package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * The options page of "negate boolean value", which has no options.
 */
class BooleanNegatePanel extends AbstractMaskingPanel
{
    BooleanNegatePanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher);
    }

    @Override
    protected void initContent()
    {
        descriptionLabel.setText("This method replaces true with false and false with true.");
        layout();
    }
}
