package app.schedule.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;

/**
 * An extra item of a task tab's toolbar: its text, its image and what a click on it does. An
 * item made without them is a separator.
 */
public class SelectionBinding {

	final String text;
	final Image image;
	/** Called with each selection of the item; read at each event (see ForwardingSelectionListener). */
	final Consumer<SelectionEvent> handler;

	/** A separator. */
	public SelectionBinding() {
		this(null, null, null);
	}

	public SelectionBinding(String text, Image image, Consumer<SelectionEvent> handler) {
		this.text = text;
		this.image = image;
		this.handler = handler;
	}
}
