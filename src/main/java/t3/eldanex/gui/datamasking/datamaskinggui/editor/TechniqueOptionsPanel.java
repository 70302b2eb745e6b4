/*
 * Shows the options page of masking methods that take no input, chosen by the BasicMaskingMethod
 * given to the constructor. Only NULL_OUT gets a control: a read-only field showing the text null.
 * The other methods get only a description. initContent picks the description text by method. The
 * panel overrides neither writeTo nor readFrom, so it puts nothing of its own into a rule.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.task.DocumentLoader;
import t3.utils.widgets.GridDataBuilder;

/**
 * The options page of a masking method that has no options: only its description.
 */
class TechniqueOptionsPanel extends AbstractMaskingPanel
{
    final BasicMaskingMethod method;
    /**
     * Shows the value NULL_OUT writes; null for the other methods.
     */
    Text valueField;

    TechniqueOptionsPanel(Composite parent, BasicMaskingMethod method, EventDispatcher eventDispatcher)
    {
        super(parent, eventDispatcher);
        this.method = method;
        if (method == BasicMaskingMethod.NULL_OUT) {
            DocumentLoader.addLabeledControl(this, "Value", (Function<Composite, Control>) wrapper -> {
                valueField = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY);
                valueField.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
                // Read-only, so the user sees the value written but cannot change it.
                valueField.setText("null");
                return valueField;
            });
        }
    }

    @Override
    protected void initContent()
    {
        // Any method not named below gets an empty description rather than an error.
        switch (method) {
            case NOT_MASKED:
                descriptionLabel.setText("The values of this type are copied unchanged.");
                break;
            case NULL_OUT:
                descriptionLabel.setText("This method replaces the values of this type with null.");
                break;
            case MASK_ENTIRE_STRING:
                descriptionLabel.setText("This method replaces every character of the value with '*'.");
                break;
            case SCRAMBLE_CHARACTERS:
                descriptionLabel.setText("This method shuffles the characters of the value.");
                break;
            case GENERATE_NEW_OBJECT_ID:
                descriptionLabel.setText("This method replaces the value with a new ObjectId.");
                break;
            case EMPTY_ARRAY:
                descriptionLabel.setText("This method replaces the array with an empty array.");
                break;
            case REMOVE_FIELD:
                descriptionLabel.setText("This method leaves the field out of the masked documents.");
                break;
            case SHUFFLE:
                descriptionLabel.setText("This method swaps the values of the field between documents.");
                break;
            default:
                descriptionLabel.setText("");
        }
        layout();
    }
}
