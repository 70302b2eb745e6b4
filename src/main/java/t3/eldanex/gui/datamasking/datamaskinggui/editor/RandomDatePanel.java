package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * The options page of "random date", which has no options.
 */
class RandomDatePanel extends AbstractMaskingPanel
{
    RandomDatePanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
    }

    @Override
    protected void initContent()
    {
        descriptionLabel.setText("This method replaces the date with a random date between 1970 and now.");
        layout();
    }
}
