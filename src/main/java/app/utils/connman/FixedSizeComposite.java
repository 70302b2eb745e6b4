/*
 * Composite that sets its own grid layout data when built: it fills its cell and grabs spare space
 * both ways, capped at 500 by 220.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;

public class FixedSizeComposite extends Composite {
    public FixedSizeComposite(Composite parent, int style) {
        super(parent, style);
        setLayoutData(GridDataBuilder.createFill()
                .grab(true, true)
                .maxSize(500, 220)
                .build());
    }
}
