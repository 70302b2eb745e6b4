/*
 * Composite showing an icon and wrapping link text inside a rounded box coloured by a
 * NotificationStyle. The UI is built once in the constructor. show and hide switch visibility and
 * GridData.exclude together, so the parent's grid layout gives the space back or takes it away.
 * The text can be replaced with setLinkText, and clicks on links in it can be observed through
 * addLinkListener.
 */
package t3.utils.gui.diagnostics;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.images.Images;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class NotificationPanel extends Composite {
    private final String text;
    private final NotificationStyle style;
    private Link link;

    /**
     * A simple notification panel.
     *
     * @param parent The parent element.
     * @param text The text to display.
     * @param style The style to use.
     */
    public NotificationPanel(Composite parent, String text, NotificationStyle style) {
        super(parent, SWT.NONE);
        this.text = text;
        this.style = style;
        buildUi();
    }

    private void buildUi() {
        // Two columns: the icon and then the text.
        setLayout(GridLayoutBuilder
                .create()
                .margins(5, 0)
                .numColumns(2)
                .spacing(5, 5)
                .build()
        );
        setLayoutData(GridDataBuilder
                .create()
                .grab(true, false)
                .build()
        );

        // paint a rounded border
        addPaintListener(e -> {
            var size = getSize();
            e.gc.setLineStyle(SWT.LINE_SOLID);
            e.gc.setForeground(style.foregroundColor);
            e.gc.setBackground(style.backgroundColor);
            // The fill covers the full size, but the border uses size minus one because SWT draws
            // a rectangle one pixel wider and taller than the given size. A 200 x 40 panel gets a
            // border ending at 199 x 39.
            e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
            e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
        });

        // icon
        var imgCmp = new Label(this, SWT.NONE);
        imgCmp.setLayoutData(GridDataBuilder
                .create()
                .align(SWT.BEGINNING, SWT.BEGINNING)
                .grab(false, false)
                .build()
        );
        imgCmp.setImage(Images.getImage(style.icon));
        // The icon and the link take the style background so they blend into the painted box.
        imgCmp.setBackground(style.backgroundColor);

        // text
        link = new Link(this, SWT.WRAP);
        link.setLayoutData(GridDataBuilder
                .create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build()
        );
        link.setForeground(style.textColor);
        link.setBackground(style.backgroundColor);
        // With a dark theme the composite itself gets a black background, which shows outside the
        // rounded corners.
        if (ThemeSettings.INSTANCE.isDarkTheme()) {
            setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
        link.setText(text);
    }

    /**
     * Gets the text and link objects.
     *
     * @return The text and link objects.
     */
    public Pair getTextAndLink() {
        // Returns the text passed to the constructor; setLinkText does not change it.
        return new Pair(text, link);
    }

    /**
     * Adds a link listener.
     *
     * @param listener The listener to add.
     */
    public void addLinkListener(SelectionListener listener) {
        link.addSelectionListener(listener);
    }

    /**
     * Sets the text of the link widget.
     *
     * @param text The text to set.
     */
    public void setLinkText(String text) {
        link.setText(text);
    }

    /**
     * Shows the notification.
     *
     */
    public void show() {
        // show and hide do nothing on a disposed panel.
        if (SwtUtils.isDisposed(this)) {
            return;
        }
        // isVisible is true only when this panel and all its ancestors are visible, so show goes
        // on when only an ancestor is hidden; hide checks only its own flag.
        if (isVisible()) {
            return;
        }
        setVisible(true);
        getParent().update();
        GridData layoutData = (GridData) getLayoutData();
        // Clearing exclude makes the grid layout give the panel space again; layout(true, true)
        // then resizes the whole subtree.
        layoutData.exclude = false;
        getParent().layout(true, true);
    }

    /**
     * Hides the notification.
     *
     */
    public void hide() {
        if (SwtUtils.isDisposed(this)) {
            return;
        }
        if (!getVisible()) {
            return;
        }
        // Setting exclude as well as hiding lets the parent's layout collapse the gap.
        setVisible(false);
        ((GridData) getLayoutData()).exclude = true;
        getParent().layout(true, true);
    }
}
