/*
 * Edits the text that the fixed-value masking method writes in place of a field value. The
 * constructor builds the text field with the default text and a focus adapter that refills the
 * field when it is left blank. writeTo stores the text in the rule's method infos under the
 * panel's masking type, and readFrom shows a stored value again. initContent hooks change
 * notification onto the field the constructor created.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.task.DocumentLoader;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.utils.widgets.GridDataBuilder;

/**
 * This method replaces the field value with the given text.
 */
class FixedValuePanel extends AbstractMaskingPanel
{
    Text valueText;

    FixedValuePanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE;
        DocumentLoader.addLabeledControl(this, "Value", (Function<Composite, Control>) wrapper -> {
            valueText = new Text(wrapper, SWT.BORDER);
            valueText.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
            valueText.setText(MaskingDefaults.DEFAULT_TEXT);
            valueText.addFocusListener(new FixedValueFocusAdapter(this));
            return valueText;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        // Blank or whitespace-only text is stored as DEFAULT_TEXT, so the rule gets no empty value
        // even when the field never lost focus.
        rule.getMethodInfos().put(maskingType, StringUtils.isBlank(valueText.getText()) ? MaskingDefaults.DEFAULT_TEXT : valueText.getText());
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        if (value != null) {
            // Any non-null value is shown through toString(); null keeps the field's current text.
            valueText.setText(value.toString());
        }
    }

    @Override
    protected void initContent()
    {
        valueText.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method replaces the field value with the given text.");
        layout();
    }
}
