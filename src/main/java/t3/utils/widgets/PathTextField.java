package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Styled text that shows a JFace {@link StyledString} (a path or message with styled parts).
 */
public class PathTextField extends StyledText {

    public PathTextField(Composite parent, int style) {
        super(parent, style);
    }

    /** Shows the string's text with its styles. */
    public void setStyledString(StyledString content) {
        setText(content.getString());
        setStyleRanges(content.getStyleRanges());
    }

    public void setStyledText(StyledString content) {
        setStyledString(content);
    }

    public void setMessage(StyledString content) {
        setStyledString(content);
    }
}
