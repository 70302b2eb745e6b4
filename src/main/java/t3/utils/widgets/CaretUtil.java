package t3.utils.widgets;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextStyle;

import app.utils.gui.TextEditorAccess;

/**
 * Text offset and style-range helpers for styled text and styled strings.
 */
public final class CaretUtil {

    private static final String ELLIPSIS = "...";

    private CaretUtil() {
    }

    /** Offset of the first character of the line (0-based), or -1 past the last line. */
    public static int offsetAtLine(TextEditorAccess editor, int line) {
        if (line < 0 || line >= editor.getLineCount()) {
            return -1;
        }
        String text = editor.getText();
        int offset = 0;
        for (int i = 0; i < line; i++) {
            int next = text.indexOf('\n', offset);
            if (next < 0) {
                return -1;
            }
            offset = next + 1;
        }
        return offset;
    }

    /** True when the offset lies outside the editor's text. */
    public static boolean isInvalidOffset(TextEditorAccess editor, int offset) {
        return offset < 0 || offset > editor.getText().length();
    }

    /** Gives the range's part of the string the range's colours and bold or italic font. */
    public static void applyStyle(StyledString string, StyleRange range) {
        string.setStyle(range.start, range.length, new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle style) {
                if (range.foreground != null) {
                    style.foreground = range.foreground;
                }
                if (range.background != null) {
                    style.background = range.background;
                }
                if (range.font != null) {
                    style.font = range.font;
                } else if ((range.fontStyle & SWT.BOLD) != 0) {
                    style.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
                } else if ((range.fontStyle & SWT.ITALIC) != 0) {
                    style.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
                }
                style.underline = range.underline;
                style.strikeout = range.strikeout;
            }
        });
    }

    /** Applies each of the ranges; none when the array is null. */
    public static void applyStyleRanges(StyledString string, StyleRange[] ranges) {
        if (ranges != null) {
            for (StyleRange range : ranges) {
                applyStyle(string, range);
            }
        }
    }

    /** Copies of the ranges, so that the caller can't change the stored ones; null stays null. */
    public static StyleRange[] copyStyleRanges(StyleRange[] ranges) {
        if (ranges == null) {
            return null;
        }
        StyleRange[] copies = new StyleRange[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            copies[i] = (StyleRange) ranges[i].clone();
        }
        return copies;
    }

    /**
     * The string cut at the end, with "...", so that it is at most {@code width} pixels wide in the
     * GC's font; the string itself when it fits.
     */
    public static StyledString shorten(GC gc, StyledString string, int width) {
        String text = string.getString();
        if (gc.textExtent(text).x <= width) {
            return string;
        }
        int length = text.length();
        while (length > 0 && gc.textExtent(text.substring(0, length) + ELLIPSIS).x > width) {
            length--;
        }
        StyledString shortened = new StyledString(text.substring(0, length) + ELLIPSIS);
        for (StyleRange range : string.getStyleRanges()) {
            int end = Math.min(range.start + range.length, length);
            if (range.start < end) {
                StyleRange kept = (StyleRange) range.clone();
                kept.length = end - range.start;
                applyStyle(shortened, kept);
            }
        }
        return shortened;
    }
}
