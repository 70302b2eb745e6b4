package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.task.DocumentLoader;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

/**
 * The options page of "substitute entire boolean value": the value every boolean is replaced
 * with.
 */
class BooleanSubstitutePanel extends AbstractMaskingPanel
{
    Button optionButton;
    /**
     * Follows the check box: the value written.
     */
    boolean optionSelected;

    BooleanSubstitutePanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE;
        DocumentLoader.addLabeledControl(this, "Value", (Function<Composite, Control>) wrapper -> {
            optionButton = new Button(wrapper, SWT.CHECK);
            optionButton.setText("true");
            return optionButton;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        rule.getMethodInfos().put(maskingType, optionSelected);
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        optionSelected = Boolean.TRUE.equals(rule.getMethodInfos().get(maskingType));
        optionButton.setSelection(optionSelected);
    }

    @Override
    protected void initContent()
    {
        // The flag is set before the update is dispatched, so the preview shows the new value.
        optionButton.addSelectionListener(new OptionToggleSelectionAdapter(this));
        optionButton.addSelectionListener(new MethodUpdateSelectionAdapter(this));
        descriptionLabel.setText("This method replaces the boolean value with the given value.");
        layout();
    }
}
