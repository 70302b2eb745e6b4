/*
 * Edits how many trailing characters the show-last-characters masking method leaves visible. The
 * constructor builds a text field holding DEFAULT_CHAR_COUNT. writeTo parses that text into an
 * Integer stored under the panel's masking type in the rule's method infos, and readFrom shows a
 * stored count again. initContent hooks change notification onto the field from the constructor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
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
 * This method masks all the characters of a field value excluding the last n characters.
 */
class LastCharactersPanel extends AbstractMaskingPanel
{
    Text countText;

    LastCharactersPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.SHOW_ONLY_LAST_CHARACTERS;
        DocumentLoader.addLabeledControl(this, "Number of characters", (Function<Composite, Control>) wrapper -> {
            countText = new Text(wrapper, SWT.BORDER);
            countText.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
            countText.setText(Integer.toString(MaskingDefaults.DEFAULT_CHAR_COUNT));
            return countText;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        // Text that is not all digits falls back to DEFAULT_CHAR_COUNT: "-2" and "3.5" fail
        // isNumeric, and "99999999999" passes it but overflows int, so toInt returns the default
        // too; "4" is stored as the Integer 4.
        rule.getMethodInfos().put(maskingType, StringUtils.isNumeric(countText.getText()) && !countText.getText().isEmpty() ? NumberUtils.toInt(countText.getText(), MaskingDefaults.DEFAULT_CHAR_COUNT) : MaskingDefaults.DEFAULT_CHAR_COUNT);
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        if (value != null) {
            // A stored count is shown as its text; without a stored value the field keeps its
            // current count.
            countText.setText(value.toString());
        }
    }

    @Override
    protected void initContent()
    {
        countText.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method masks all the characters of a field value excluding the last n characters.");
        layout();
    }
}
