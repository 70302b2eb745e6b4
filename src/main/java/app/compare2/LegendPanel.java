package app.compare2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * Body of the legend dialog: one full-width row under the other for each category shown.
 */
class LegendPanel extends Composite {

    LegendPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().columns(1).margins(10, 10).spacing(0, 4).build());
    }
}
