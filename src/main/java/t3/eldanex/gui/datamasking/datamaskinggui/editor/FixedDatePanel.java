/*
 * Edits the date that the fixed-date masking method writes, through a single date picker. The
 * constructor builds the picker. writeTo stores the picked day at midnight as a Date under the
 * panel's masking type in the rule's method infos, and readFrom puts a stored Date back into the
 * picker. initContent needs the picker that the constructor created.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

import app.task.DocumentLoader;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

/**
 * The options page of "fixed date": the date every value is replaced with (at midnight).
 */
class FixedDatePanel extends AbstractMaskingPanel
{
    DateTime dateField;

    FixedDatePanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.FIXED_DATE;
        DocumentLoader.addLabeledControl(this, "Date", (Function<Composite, Control>) wrapper -> {
            dateField = new DateTime(wrapper, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
            return dateField;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the stored time is midnight in the default time zone
        // rather than the current time of day.
        calendar.clear();
        // DateTime and Calendar both count months from 0, so the month passes over unchanged.
        calendar.set(dateField.getYear(), dateField.getMonth(), dateField.getDay());
        rule.getMethodInfos().put(maskingType, calendar.getTime());
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        // Any other or missing value leaves the picker on its current day.
        if (value instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            dateField.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    protected void initContent()
    {
        dateField.addSelectionListener(new MethodPanelUpdateAdapter(this));
        descriptionLabel.setText("This method replaces the date with the given date.");
        layout();
    }
}
