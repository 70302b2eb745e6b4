package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A status line: an icon and a message that may hold {@code <a>} links.
 */
public class StatusIndicator extends Composite {

    private final Label iconLabel;
    private final Link messageLink;

    /**
     * @param onLink what a click on a link in the message does (null: nothing)
     */
    public StatusIndicator(Composite parent, String message, IconName icon, Consumer<SelectionEvent> onLink) {
        this(parent, message, icon, onLink, SWT.NONE);
    }

    /**
     * @param textStyle style of the message (SWT.WRAP to wrap long messages)
     */
    public StatusIndicator(Composite parent, String message, IconName icon, Consumer<SelectionEvent> onLink,
            int textStyle) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.createCompact().columns(2).spacing(5, 0).build());
        iconLabel = new Label(this, SWT.NONE);
        iconLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        messageLink = new Link(this, textStyle);
        messageLink.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        setIcon(icon);
        setMessage(message);
        if (onLink != null) {
            onLinkSelected(onLink);
        }
    }

    /** As the other constructors, on the given background. */
    public StatusIndicator(Composite parent, String message, IconName icon, Consumer<SelectionEvent> onLink,
            Color background) {
        this(parent, message, icon, onLink, SWT.NONE);
        setBackground(background);
        iconLabel.setBackground(background);
        messageLink.setBackground(background);
    }

    public void setMessage(String message) {
        messageLink.setText(message == null ? "" : message);
        layout(true);
    }

    public void setIcon(IconName icon) {
        iconLabel.setImage(icon == null ? null : ImageRegistry.getImage(icon));
        layout(true);
    }

    /** Runs the consumer when a link in the message is clicked. */
    public void onLinkSelected(Consumer<SelectionEvent> onLink) {
        messageLink.addListener(SWT.Selection, event -> onLink.accept(new SelectionEvent(event)));
    }

    public void addLinkListener(Consumer<SelectionEvent> onLink) {
        onLinkSelected(onLink);
    }
}
