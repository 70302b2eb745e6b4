/*
 * Composite that paints a dashed, rounded frame on itself and stacks three rows inside it: an
 * empty header label, a centred content area and an empty footer label. The header and footer grab
 * spare vertical space, which pushes the content area to the vertical middle. Callers fill the
 * content area through applyToContent. Background and foreground changes are passed on to all
 * three children, so they match the panel's painted fill.
 */
package app.compare2;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class DashedFramePanel extends Composite {

    private final Label headerLabel;
    private final Composite contentArea;
    private final Label footerLabel;

    public DashedFramePanel(Composite parent) {
        super(parent, SWT.NONE);
        // The panel grabs space both ways, but this layout data only takes effect when the parent
        // uses a GridLayout.
        GridData gridData = GridDataBuilder.create()
                .grab(true, true)
                .build();
        setLayoutData(gridData);

        this.addPaintListener(event -> {
            // Указываем ширину и высоту канваса
            Point size = this.getSize();

            // The inset passes 3 through SwtUtils.scale; with a padding of 3 on a 200x100 panel,
            // the frame is drawn at (3,3), 193 wide and 93 high, with a corner arc of 6.
            int padding = SwtUtils.scale(3);
            // Обрабатываем событие отрисовки
            event.gc.setLineStyle(SWT.LINE_DASH);
            event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            // fillRectangle uses the GC's background colour, so the whole panel is cleared before
            // the dashed outline is drawn in the dark gray foreground.
            event.gc.fillRectangle(0, 0, size.x, size.y);
            // The extra -1 is needed because SWT draws an outline one pixel wider and taller than
            // the given size; without it the right and bottom edges would be clipped.
            event.gc.drawRoundRectangle(padding, padding,
                    size.x - 2 * padding - 1, size.y - 2 * padding - 1,
                    padding * 2, 2 * padding);
        });

        // Основной Composite с секциями
        GridLayout layout = GridLayoutBuilder.create()
                .spacing(-1, 20)
                .margins(10, 10)
                .build();
        setLayout(layout);

        // Рамка сверху (Label)
        headerLabel = new Label(this, SWT.NONE);

        GridData gridData1 = GridDataBuilder.create()
                .grab(true, true)
                .build();

        headerLabel.setLayoutData(gridData1);

        // Основной Composite с секциями
        contentArea = new Composite(this, SWT.NONE);
        final GridLayout layout1 = GridLayoutBuilder.create()
                .spacing(-1, 20)
                .build();
        contentArea.setLayout(layout1);

        final GridData gridData2 = GridDataBuilder.create()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build();
        // The content is centred and grabs only horizontally, so it keeps its preferred height
        // while the header and footer share the leftover height.
        contentArea.setLayoutData(gridData2);

        // Рамка снизу (Label)
        footerLabel = new Label(this, SWT.NONE);
        GridData gridData3 = GridDataBuilder.create()
                .grab(true, true)
                .build();

        footerLabel.setLayoutData(gridData3);

    }


    /**
     * Контент внутри пунктирной рамки.
     */
    public void applyToContent(Consumer<Composite> consumer) {
        // The consumer gets the inner composite, which already has a GridLayout; children added
        // there sit inside the frame.
        consumer.accept(contentArea);
    }

    @Override
    public void setBackground(Color color) {
        // The children are recoloured too, or they would keep their own default colours over the
        // panel's fill.
        super.setBackground(color);
        headerLabel.setBackground(color);
        contentArea.setBackground(color);
        footerLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        headerLabel.setForeground(color);
        contentArea.setForeground(color);
        footerLabel.setForeground(color);
    }
}
