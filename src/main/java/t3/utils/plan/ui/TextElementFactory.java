package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.n.ascii.ElementFactory;

/**
 * Ascii factory whose stage widget is a {@link TextStageWidget}, so that what is drawn can be
 * read back as text.
 */
public class TextElementFactory extends ElementFactory {

    public TextElementFactory(ExplainController context) {
        super(context);
    }

    @Override
    public StageWidget createStageWidget(Composite parent) {
        return (StageWidget) register(new TextStageWidget());
    }
}
