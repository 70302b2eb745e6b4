package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.task.DocumentLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

/**
 * Abstract base class for the masking method panels.
 */
abstract class AbstractMaskingPanel extends Composite
{
    /**
     * Its text is set by each subclass in initContent.
     */
    protected Label                         descriptionLabel;

    /**
     * Changed only by the checkbox listener and restoreWarnSetting. It stays false when no
     * checkbox is created.
     */
    boolean                                 warnOnChange             = false;
    /**
     * Null unless createWarnCheckbox ran. writeTo and restoreWarnSetting check for null before
     * using it.
     */
    Button                                  warnCheckbox;

    protected final EventDispatcher         eventDispatcher;
    protected MaskingMethod                 maskingType;

    /**
     * A panel with a left and right margin of 10
     */
    public AbstractMaskingPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        this(parent, eventDispatcher, false);
    }

    /**
     * A panel with a left and right margin of 10
     */
    protected AbstractMaskingPanel(Composite parent, EventDispatcher eventDispatcher, boolean createWarningOnChangeCheckbox)
    {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create()
            .horizontalMargins(10, 10)
            .verticalMargins(0, 0)
            .build());
        setLayoutData(GridDataBuilder.createFill().grab(true, false)
            .build());
        
        // Rows are laid out in creation order, so the description row always sits above the
        // optional warn checkbox.
        DocumentLoader.addLabeledControl(this, "", (Function<Composite, Control>)wrapper ->
        {
            descriptionLabel = new Label(wrapper, SWT.WRAP);
            descriptionLabel.setLayoutData(GridDataBuilder.createFill().grab(true, false)
                .align(SWT.RIGHT, SWT.CENTER)
                .build());
            return descriptionLabel;
        });

        if(createWarningOnChangeCheckbox)
        {
            createWarnCheckbox();
        }

        // Subclasses attach dispatching listeners in initContent, after construction, when this
        // field is set.
        this.eventDispatcher = eventDispatcher;
    }

    
    
    /**
     * To be overriden by subclasses and set method specific data. Subclasses should still call <code>super.writeTo(rule)</code>
     */
    protected void writeTo(MaskingRule maskingRule)
    {
        // Panels without a checkbox leave the rule's warn flag unchanged.
        if (SwtUtils.isNotNull(warnCheckbox))
        {
            maskingRule.setWarnOnChange(warnCheckbox.getSelection());
        }
    }

    
    
    /**
     * To be overriden by subclasses and query and store method specific data. Subclasses should still call <code>super.readFrom(rule)</code>
     */
    protected void readFrom(MaskingRule maskingRule)
    {
        restoreWarnSetting(maskingRule);
    }
    
    
    
    /**
     * To be implemented by subclasses to finish initializing their content.
     */
    protected abstract void initContent();

    
    
    /**
     * Returns the "Warn on change" property value, managed by the "Warn on change" checkbox, if any.
     */
    protected boolean isWarnOnChange()
    {
        return this.warnOnChange;
    }

    
    
    /**
     * Adds a checbox labeled "Warn when field value was not changed"
     */
    protected void createWarnCheckbox()
    {
        DocumentLoader.addLabeledControl(this, "", (Function<Composite, Control>)wrapper ->
        {
            Composite container = new Composite(wrapper, SWT.NONE);
            container.setLayout(GridLayoutBuilder.create()
                .verticalMargins(0, 0)
                .columns(2)
                .equalWidth(false)
                .build());
            container.setLayoutData(GridDataBuilder.create().grab(true, false)
                .build());

            warnCheckbox = new Button(container, SWT.CHECK);
            warnCheckbox.setLayoutData(GridDataBuilder.create().indent(0, 0)
                .align(SWT.LEFT, SWT.FILL)
                .grab(false, false)
                .build());
            // The box starts checked, but warnOnChange stays false until the user toggles it or
            // readFrom restores a rule.
            warnCheckbox.setSelection(true);

            Label warnLabel = new Label(container, SWT.NONE);
            warnLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL)
                .grab(false, false)
                .build());
            warnLabel.setText("Warn when field value was not changed");

            // Keeps warnOnChange in step with each user toggle.
            warnCheckbox.addSelectionListener(new WarnCheckboxAdapter(this));

            // The checkbox, not its container, is returned as the labeled control.
            return warnCheckbox;
        });
    }

    
    
    /**
     * Sets both the checkbox and the cached flag, because setSelection in SWT does not fire a
     * selection event.
     */
    private void restoreWarnSetting(MaskingRule maskingRule)
    {
        if (SwtUtils.isNotNull(this.warnCheckbox))
        {
            boolean warnOnChange = maskingRule.isWarnOnChange();
            
            this.warnCheckbox.setSelection(warnOnChange);
            this.warnOnChange = warnOnChange;
        }
    }
}
