/*
 * Edits the number that the numeric-substitution masking method writes in place of a value. The
 * constructor builds a text field starting at "0". writeTo parses it into a Double stored under
 * the panel's masking type in the rule's method infos, and readFrom shows a stored value again.
 * initContent hooks change notification onto that field.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.task.DocumentLoader;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.utils.widgets.GridDataBuilder;

/**
 * This method replaces the field value with the given number.
 */
class NumericPanel extends AbstractMaskingPanel
{
    Text numberText;

    NumericPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE;
        DocumentLoader.addLabeledControl(this, "Value", (Function<Composite, Control>) wrapper -> {
            numberText = new Text(wrapper, SWT.BORDER);
            numberText.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
            numberText.setText("0");
            return numberText;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        // Unparsable text stores 0.0, and the value is always a Double; for example, "12" is
        // stored as 12.0.
        rule.getMethodInfos().put(maskingType, NumberUtils.toDouble(numberText.getText(), 0));
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        if (value != null) {
            // A stored Double comes back through toString, so 12.0 shows as "12.0" rather than the
            // "12" that was typed.
            numberText.setText(value.toString());
        }
    }

    @Override
    protected void initContent()
    {
        numberText.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method replaces the field value with the given number.");
        layout();
    }
}
