package app.utils;

import org.eclipse.swt.widgets.Text;

import app.utils.gui.ClipboardTextField;

/**
 * The query field of a {@link FindOptionsPanel}: a text field with clipboard support, read and
 * written as plain text.
 */
class QueryTextField {
	final ClipboardTextField field;

	QueryTextField(ClipboardTextField field) {
		this.field = field;
	}

	Text getTextControl() {
		return field.getTextWidget();
	}

	String getText() {
		return field.getText();
	}

	void setText(String text) {
		field.getTextWidget().setText(text);
	}
}
