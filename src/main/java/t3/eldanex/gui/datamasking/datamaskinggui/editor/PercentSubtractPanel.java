/*
 * Edits the subtract-percentage masking method: a percentage, and whether each value loses exactly
 * that percentage or a random one up to it. The constructor builds two radio buttons, a stack of
 * two explanation pages under them, and the percentage field. It keeps the stack and both pages in
 * fields so readFrom can switch pages later. writeTo stores a PercentInfo of the parsed percentage
 * and a random flag, the negation of useSubtractFixedPercentage; readFrom restores the field, the
 * flag, both radio buttons and the visible page from a stored PercentInfo. initContent needs
 * percentageField from the constructor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.DocumentLoader;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.PercentInfo;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The options page of "subtract percentage from number": a fixed percentage, or a random
 * percentage up to the given one for each value.
 */
class PercentSubtractPanel extends AbstractMaskingPanel
{
    Text percentageField;
    Button fixedPercentageButton;
    Button randomPercentageButton;
    StackLayout percentageStack;
    Composite fixedPercentagePage;
    Composite randomPercentagePage;
    /**
     * Follows the Fixed percentage button; false takes a random percentage.
     */
    boolean useSubtractFixedPercentage = true;

    PercentSubtractPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher, true);
        maskingType = MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER;
        DocumentLoader.addLabeledControl(this, "Percentage", (Function<Composite, Control>) wrapper -> {
            Composite container = new Composite(wrapper, SWT.NONE);
            // Two columns put the radio buttons side by side; the page holder and the text field
            // below them span both columns.
            container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
            container.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
            fixedPercentageButton = new Button(container, SWT.RADIO);
            fixedPercentageButton.setText("Fixed percentage");
            fixedPercentageButton.setSelection(true);
            randomPercentageButton = new Button(container, SWT.RADIO);
            randomPercentageButton.setText("Random percentage");

            Composite pageHolder = new Composite(container, SWT.NONE);
            pageHolder.setLayoutData(GridDataBuilder.createFill().grab(true, false).span(2, 1).build());
            StackLayout stackLayout = new StackLayout();
            pageHolder.setLayout(stackLayout);
            Composite fixedPage = new Composite(pageHolder, SWT.NONE);
            fixedPage.setLayout(GridLayoutBuilder.fillDefaults().create());
            new Label(fixedPage, SWT.NONE).setText("The value is lowered by this percentage.");
            Composite randomPage = new Composite(pageHolder, SWT.NONE);
            randomPage.setLayout(GridLayoutBuilder.fillDefaults().create());
            new Label(randomPage, SWT.NONE).setText("The value is lowered by a random percentage up to this one.");
            // The fixed page shows first, matching the selected Fixed radio button and the flag's
            // initial true.
            stackLayout.topControl = fixedPage;
            percentageStack = stackLayout;
            fixedPercentagePage = fixedPage;
            randomPercentagePage = randomPage;

            percentageField = new Text(container, SWT.BORDER);
            percentageField.setLayoutData(GridDataBuilder.createFill().grab(true, false).span(2, 1).build());
            percentageField.setText(Integer.toString(MaskingDefaults.DEFAULT_PERCENTAGE));
            percentageField.addFocusListener(new FocusLostDefaultAdapter(this));

            // One switch adapter serves both radio buttons and is given the stack, both pages and
            // their holder to change the visible page.
            StackSwitchSelectionAdapter pageSwitch = new StackSwitchSelectionAdapter(this, stackLayout, fixedPage, randomPage, pageHolder);
            fixedPercentageButton.addSelectionListener(pageSwitch);
            randomPercentageButton.addSelectionListener(pageSwitch);
            fixedPercentageButton.addSelectionListener(new ExampleUpdateSelectionAdapter(this));
            return container;
        });
    }

    @Override
    protected void writeTo(MaskingRule rule)
    {
        super.writeTo(rule);
        // The percentage falls back to DEFAULT_PERCENTAGE when the text is not a plain int, as
        // with "abc" or "12.5"; the second argument is true for a random percentage.
        rule.getMethodInfos().put(maskingType, new PercentInfo(
                NumberUtils.toInt(percentageField.getText(), MaskingDefaults.DEFAULT_PERCENTAGE), !useSubtractFixedPercentage));
    }

    @Override
    protected void readFrom(MaskingRule rule)
    {
        super.readFrom(rule);
        Object value = rule.getMethodInfos().get(maskingType);
        // Any other stored value leaves all controls as they are.
        if (value instanceof PercentInfo) {
            PercentInfo info = (PercentInfo) value;
            percentageField.setText(Integer.toString(info.getPercent()));
            useSubtractFixedPercentage = !info.isRandom();
            // SWT does not deselect a sibling radio button when setSelection is called from code,
            // so both buttons are set explicitly.
            fixedPercentageButton.setSelection(useSubtractFixedPercentage);
            randomPercentageButton.setSelection(!useSubtractFixedPercentage);
            percentageStack.topControl = useSubtractFixedPercentage ? fixedPercentagePage : randomPercentagePage;
            // The parent of the fixed page is the page holder; a StackLayout shows a new
            // topControl only after its composite is laid out again.
            fixedPercentagePage.getParent().layout();
        }
    }

    @Override
    protected void initContent()
    {
        percentageField.addModifyListener(e -> eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method lowers the field value by a percentage.");
        layout();
    }
}
