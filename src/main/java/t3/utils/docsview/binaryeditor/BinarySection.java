package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstract class defining binary subtype sections of GUI.
 */
public abstract class BinarySection extends Composite {

    /**
     * The BinaryData subtype this class is dedicated to.
     */
    protected int subtype;

    /**
     * Creates the section.
     *
     * @param parent Composite parent control
     * @param subtype Binary subtype
     */
    public BinarySection(final Composite parent, final int subtype) {
        // The composite style is always SWT.NONE; the second argument is kept as the subtype.
        super(parent, SWT.NONE);
        this.subtype = subtype;
    }

    /**
     * Returns the subtype given to the constructor.
     */
    public int getSubtype() {
        return subtype;
    }

    /** Returns the current state of value configured with this preview panel. */
    abstract public byte[] getValue() throws IllegalArgumentException;

    /** Sets the value to be configured using this preview panel. */
    abstract public void setValue(byte[] value);

}
