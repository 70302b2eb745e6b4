package app.chart.view;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Implements statistics rendering with Swt.
 */
class StatisticsRowBuilder extends SchemaReportWriter {
    /**
     * Writes rows into owner.statsContent; one instance per displayed node.
     */
    final InspectorPanel owner;
    /**
     * Width of the widest caption so far; -1 until the first captioned row.
     */
    private int maxLabelWidth = -1;

    public StatisticsRowBuilder(InspectorPanel owner) {
        super();
        this.owner = owner;
        // Creating a builder wipes the previous rows, so it must be constructed before any addRow.
        Arrays.stream(owner.statsContent.getChildren()).forEach(Widget::dispose);
    }

    @Override
    protected void addRow(String caption, String value, String description) {
        final GridData layoutData;
        // A null caption marks a continuation line: the value spans both columns and gets an
        // indent prefix.
        if (caption != null) {
            final Label descriptionWidget = new Label(owner.statsContent, SWT.NONE);
            descriptionWidget.setText(caption);
            descriptionWidget.setFont(toBold(descriptionWidget.getFont()));
            descriptionWidget.setLayoutData(GridDataBuilder.createLabel().build());
            descriptionWidget.setToolTipText(description);
            descriptionWidget.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

            layoutData = GridDataBuilder.create().grab(true, false).build();
            maxLabelWidth = Math.max(maxLabelWidth, descriptionWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        } else {
            layoutData = GridDataBuilder.create().grab(true, false).span(2, 1).build();
            value = "    - " + value;
        }

        // Draw the value of the metric:
        final Label valueWidget = new Label(owner.statsContent, SWT.WRAP);
        valueWidget.setText(value);
        valueWidget.setFont(toPlain(valueWidget.getFont()));
        valueWidget.setLayoutData(layoutData);
        valueWidget.setToolTipText(description);
        valueWidget.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // Relies on statsContent being the content of the ScrolledComposite created in
        // buildStatisticsPage.
        final ScrolledComposite scrollable = (ScrolledComposite) owner.statsContent.getParent();
        // Minimum width is the widest caption plus 200 scaled units, e.g. 120 + 200 = 320 at 100%.
        // It is recomputed after every row.
        final int minWidth = maxLabelWidth + SwtUtils.scaleInt(200);
        scrollable.setMinSize(minWidth, owner.statsContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        owner.statsContent.getParent().layout();
    }

    /**
     * Returns a bold font based on the specified source.
     *
     * @param font Font to be changed into bold.
     * @return A bold font with metrics corresponding to those of the specified source.
     */
    private Font toBold(Font font) {
        // The first call fixes the font for all later calls, whatever font is passed in.
        if (InspectorPanel.BOLD_FONT != null) {
            return InspectorPanel.BOLD_FONT;
        }
        final FontData[] plain = font.getFontData();
        Arrays.stream(plain).forEach(data -> data.setStyle(SWT.BOLD));
        return InspectorPanel.BOLD_FONT = new Font(font.getDevice(), plain);
    }

    /**
     * Returns a plain (not bold or italic) font based on the specified source.
     *
     * @param font Font to be changed into a plain font.
     * @return A plain font with metrics corresponding to those of the specified source.
     */
    private Font toPlain(Font font) {
        if (InspectorPanel.PLAIN_FONT != null) {
            return InspectorPanel.PLAIN_FONT;
        }
        final FontData[] plain = font.getFontData();
        Arrays.stream(plain).forEach(data -> data.setStyle(SWT.NORMAL));
        return InspectorPanel.PLAIN_FONT = new Font(font.getDevice(), plain);
    }

}
