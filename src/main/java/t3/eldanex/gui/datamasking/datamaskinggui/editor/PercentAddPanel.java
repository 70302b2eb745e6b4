/*
 * Edits the percentage by which the add-percentage masking method raises a number. The constructor
 * builds a text field holding DEFAULT_PERCENT with a DefaultIntFocusAdapter attached. writeTo
 * stores the text as an Integer under the panel's masking type in the rule's method infos, and
 * readFrom shows a stored value again. initContent relies on the field created in the constructor
 * to hook change notification.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.math.NumberUtils;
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
 * This method raises the field value by the given percentage.
 */
class PercentAddPanel extends AbstractMaskingPanel
{
    Text percentText;

    PercentAddPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.ADD_PERCENTAGE_TO_NUMBER;
        DocumentLoader.addLabeledControl(this, "Percentage", (Function<Composite, Control>) wrapper -> {
            percentText = new Text(wrapper, SWT.BORDER);
            percentText.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
            percentText.setText(Integer.toString(MaskingDefaults.DEFAULT_PERCENT));
            percentText.addFocusListener(new DefaultIntFocusAdapter(this));
            return percentText;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        // Text that is not a plain int falls back to DEFAULT_PERCENT: "7" stores 7, while "7.5",
        // "" or a value beyond int range store the default.
        rule.getMethodInfos().put(maskingType, NumberUtils.toInt(percentText.getText(), MaskingDefaults.DEFAULT_PERCENT));
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        if (value != null) {
            // Non-null values are shown through toString(); with none stored the field keeps its
            // text.
            percentText.setText(value.toString());
        }
    }

    @Override
    protected void initContent()
    {
        percentText.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method raises the field value by the given percentage.");
        layout();
    }
}
