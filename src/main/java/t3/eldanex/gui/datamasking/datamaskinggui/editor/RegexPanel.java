/*
 * Edits the regular expression whose matching characters the regex masking method masks. The
 * constructor builds a text field holding DEFAULT_REGEX with a DefaultRegexFocusAdapter attached.
 * writeTo stores the text under the panel's masking type in the rule's method infos, and readFrom
 * shows a stored pattern again. initContent hooks change notification onto the field.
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
 * This method masks the characters of a field value that match the regular expression.
 */
class RegexPanel extends AbstractMaskingPanel
{
    Text regexField;

    RegexPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.MASK_STRING_BY_REGEX;
        DocumentLoader.addLabeledControl(this, "Regular expression", (Function<Composite, Control>) wrapper -> {
            regexField = new Text(wrapper, SWT.BORDER);
            regexField.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
            regexField.setText(MaskingDefaults.DEFAULT_REGEX);
            regexField.addFocusListener(new DefaultRegexFocusAdapter(this));
            return regexField;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        // Blank or whitespace-only text stores DEFAULT_REGEX; other text is stored exactly as
        // typed, including any surrounding spaces.
        rule.getMethodInfos().put(maskingType, StringUtils.isBlank(regexField.getText()) ? MaskingDefaults.DEFAULT_REGEX : regexField.getText());
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        if (value != null) {
            // A stored non-null value is shown through toString(); none leaves the current
            // pattern.
            regexField.setText(value.toString());
        }
    }

    @Override
    protected void initContent()
    {
        // Each edit, and each setText call such as the one in readFrom, dispatches METHOD_UPDATE
        // with no payload.
        regexField.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method masks the characters of a field value that match the regular expression.");
        layout();
    }
}
