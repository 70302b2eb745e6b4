/*
 * Section for picking a binary subtype that shows only a fixed hint text. getValue returns exactly
 * the array last passed to setValue, or null before any call, with no conversion.
 */
package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class BinarySubtypePanel extends BinarySection {

    byte[] value;

    public BinarySubtypePanel(Composite parent, int subtype) {
        super(parent, subtype);
        // Single column; the hint label grabs all remaining space.
        setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10,10).spacing(0, 0).build());

        Label hintLabel = new Label(this, SWT.NONE);
        hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true).build());
        hintLabel.setText(String.format(
            "Select the binary subtype from the list above or type in your custom value, e.g. 0x89%n%n" +
            "Subtype Ids above 0x80 are reserved for the user space."
        ));
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    @Override
    public void setValue(byte[] value) {
        this.value = value;
    }
}
