package app.utils;

import java.util.function.Function;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;

/**
 * Reads and writes the text of a query box and tells one listener of each change of it.
 */
public class QueryTextBox {

	private final StyledText text;
	private ModifyListener onChange;

	public QueryTextBox(StyledText text) {
		this.text = text;
		text.addModifyListener(e -> {
			if (onChange != null) {
				onChange.modifyText(e);
			}
		});
	}

	/** Replaces the text; the change listener hears of it. */
	public void setText(String value) {
		text.setText(value == null ? "" : value);
	}

	/** The listener told of each change, in place of the one set before. */
	public void setOnChange(ModifyListener listener) {
		this.onChange = listener;
	}

	/** The text as the function makes it; the box keeps its text. */
	public String transform(Function<String, String> function) {
		return function.apply(text.getText());
	}
}
