/*
 * Shows a one-line preview of a masking rule: an editable input field, an arrow label and a
 * read-only output field holding the masked result. Each edit of the input dispatches
 * EXAMPLE_UPDATE to the owner. applyMask parses the input according to the rule's schema type and
 * runs the method's demoApply on it. It keeps the formatted result in fullValue and then schedules
 * updateOutput, which shortens the shown text until it fits the row. A resize listener keeps the
 * input and output fields at the same width hint.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils;
import app.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.SchemaType;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.EventDispatcher;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class MaskPreviewComposite extends Composite
{
    private final EventDispatcher owner;
    private final Text inputField;
    private final Text outputField;
    private final Label arrowLabel;
    /**
     * Holds the complete, untruncated preview result. The output field may show only a shortened
     * form of it, and updateOutput always works from this value.
     */
    private String fullValue = "";

    public static MaskPreviewComposite create( final Composite parent, final EventDispatcher owner)
    {
        return new MaskPreviewComposite( parent, owner);
    }

    private MaskPreviewComposite( final Composite parent, final EventDispatcher owner)
    {
        super( parent, SWT.NONE);
        this.owner = owner;
        this.setLayout( GridLayoutBuilder.create().columns(3).margins(5,5).equalWidth(false).build());
        this.setLayoutData( GridDataBuilder.create().align( SWT.CENTER, SWT.CENTER).grab(true, false).build());

        this.inputField = (Text) WidgetFactory2.TEXT.create( this);
        {
            this.inputField.setLayoutData( GridDataBuilder.createForText().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            // Limits the sample input to 40 characters.
            this.inputField.setTextLimit(40);
            this.inputField.setEnabled(true);
            this.inputField.setEditable(true);
            // Every keystroke sends EXAMPLE_UPDATE with a null payload. The preview itself is not
            // recomputed here.
            this.inputField.addModifyListener(event -> this.owner.dispatch(MaskingEvent.EXAMPLE_UPDATE, null));
        }

        this.arrowLabel = new Label( this, SWT.NONE);
        this.arrowLabel.setLayoutData( GridDataBuilder.create().grab(false, false).align( SWT.CENTER, SWT.CENTER).build());
        this.arrowLabel.setText( "→");  // sign with code 2192

        this.outputField = (Text) WidgetFactory2.TEXT.create( this);
        {
            this.outputField.setLayoutData( GridDataBuilder.createForText().align( SWT.FILL, SWT.CENTER).grab(true, false).build());
            this.outputField.setEditable(false);
        }

        // keeps input and output fields at the same width
        final Listener resizeListener = ev -> {
            try {
                // Takes the average of the two current widths. For example, 120 and 80 pixels give
                // a width hint of 100 for both fields.
                final int width = ( inputField.getBounds().width + outputField.getBounds().width) / 2;
                ((GridData) inputField.getLayoutData()).widthHint = width;
                ((GridData) outputField.getLayoutData()).widthHint = width;
                // Re-runs the layout so the new width hints take effect.
                this.layout();
            } catch (Exception e) {
                // Any failure here, such as layout data that is not GridData, is logged and
                // swallowed, so a resize never throws out of the listener.
                Logger.error(e);
            }
        };
        this.addListener( SWT.Resize, resizeListener);
    }

    private void refreshLayoutLater()
    {
        // Runs updateOutput on a later pass of the UI thread instead of inline, so the shortening
        // is computed after the current call returns.
        SwtUtils.runOnUiLater( this::updateOutput);
    }

    // shortens the shown value until it fits into the space left of the row
    private void updateOutput()
    {
        // The output field may already be disposed when this deferred call runs. The early return
        // avoids creating a GC on a dead widget.
        if (SwtUtils.isDisposed( outputField))
            return;

        // The GC is a native resource, so the finally block disposes it even if measuring or
        // setting the text fails.
        final GC gc = new GC( outputField);
        try {
            final int fullWidth = gc.textExtent(fullValue).x;
            // Takes the space left for the output text: the composite width minus the input field,
            // the arrow, the left and right margins, both sides of marginWidth and one horizontal
            // spacing. For example, 400 − 150 − 20 − 5 − 5 − 0 − 5 gives 215 pixels.
            final int viewWidth = getBounds().width - inputField.getBounds().width
                    - arrowLabel.getBounds().width - ((GridLayout) getLayout()).marginLeft
                    - ((GridLayout) getLayout()).marginRight
                    - (((GridLayout) getLayout()).marginWidth * 2)
                    - ((GridLayout) getLayout()).horizontalSpacing;

            if (fullWidth > viewWidth) {
                int textShift = 0;
                String newValue = TextUtils.abbreviate(fullValue, fullValue.length() - textShift);
                int estimation = gc.textExtent(newValue).x;

                // Cuts the allowed length by one character per pass until the measured text fits
                // within viewWidth minus 2 pixels. The loop also stops once textShift reaches the
                // full length, so it always ends, even for very narrow rows.
                while (estimation > viewWidth - 2 && textShift < fullValue.length()) {
                    textShift++;
                    newValue = TextUtils.abbreviate(fullValue, fullValue.length() - textShift);
                    estimation = gc.textExtent(newValue).x;
                }
                this.outputField.setText( newValue);
            } else {
                this.outputField.setText( fullValue);
            }

            // Passing true twice lays out all descendants again, so the new output text gets
            // sized.
            this.layout(true, true);
        } finally {
            gc.dispose();
        }
    }

    public void applyMask( final MaskingRule rule)
    {
        final MaskingMethod method = rule.getMethod();
        final SchemaType dataType = rule.getMongoType();

        // The preview is computed only if the rule's method is offered for its schema type.
        // Otherwise the output simply echoes the input.
        if (MaskingMethods.forType(dataType).contains(method)) {
            try {
                final Object parsedInput = parseValue(this.inputField.getText(), dataType);
                final Object result = method.demoApply(parsedInput, rule.getOptions(), dataType);
                this.fullValue = formatValue(result, dataType);
                this.outputField.setText( this.fullValue);
            } catch (ValueConversionException e) {
                Logger.error( e.getMessage());
                this.fullValue = this.inputField.getText();
            }
        } else {
            this.fullValue = this.inputField.getText();
            this.outputField.setText( this.fullValue);
        }

        // Runs on every path, so the output is always re-fitted to the row width.
        refreshLayoutLater();
    }

    public void setInputText( final String text) {
        this.inputField.setText( text);
    }

    public void toggleEditable() {
        // Flips the enabled and editable flags on their own. If they ever differ, they stay out of
        // step, and isEditing reports false.
        this.inputField.setEnabled( !this.inputField.isEnabled());
        this.inputField.setEditable( !this.inputField.getEditable());
    }

    public boolean isEditing() {
        return this.inputField.isEnabled() && this.inputField.getEditable();
    }

    private static String formatValue( final Object value, final SchemaType dataType) {
        // A null result from demoApply shows as an empty output.
        if (value == null) {
            return "";
        }
        if (dataType == ScalarSchemaType.dateType) {
            if (value instanceof Date) {
                // Date values are printed with milliseconds and a zone offset. Other values, even
                // for the date type, fall back to toString.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").format(value);
            }
            return value.toString();
        }
        return value.toString();
    }

    private static Object parseValue( final String value, final SchemaType dataType) throws ValueConversionException
    {
        // Any exception from parseTyped, including its own ValueConversionException, is rethrown
        // as a new ValueConversionException carrying the input and type. For example, "12a" for
        // the int type fails in Integer.parseInt and comes back as one.
        try {
            return parseTyped( value, dataType);
        } catch (Exception exc) {
            throw new ValueConversionException(value, dataType);
        }
    }

    private static Object parseTyped( final String value, final SchemaType dataType) throws ValueConversionException
    {
        // assumes value is a string
        if (dataType == ScalarSchemaType.intType) {
            return Integer.parseInt(value);
        } else if (dataType == ScalarSchemaType.stringType) {
            return value;
        } else if (dataType == ScalarSchemaType.numberType) {
            // numberType and decimalType both parse to a Double, so "1.50" becomes 1.5 for either
            // type.
            return Double.parseDouble(value);
        } else if (dataType == ScalarSchemaType.longType) {
            return Long.parseLong(value);
        } else if (dataType == ScalarSchemaType.decimalType) {
            return Double.parseDouble(value);
        } else if (dataType == ScalarSchemaType.booleanType) {
            // Only "true" or "false" are accepted, in any case. Anything else, such as "yes" or
            // "1", throws.
            if (value.equalsIgnoreCase("true"))
                return true;
            else if (value.equalsIgnoreCase("false"))
                return false;

            throw new ValueConversionException(value, dataType);
        } else {
            // Schema types not listed above pass the raw text through unchanged.
            return value;
        }
    }
}
