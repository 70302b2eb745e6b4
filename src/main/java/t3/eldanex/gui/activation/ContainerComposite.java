/*
 * Plain SWT Composite subclass that adds no behavior of its own.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.widgets.Composite;

public class ContainerComposite extends Composite {
    public ContainerComposite(Composite parent, int style) {
        super(parent, style);
    }
}
