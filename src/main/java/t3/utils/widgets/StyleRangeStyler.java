/*
 * Styler that copies the look of a stored StyleRange onto the style it is given. Only appearance
 * fields are copied; start and length are not, so the target keeps its own span.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

class StyleRangeStyler extends Styler {
final StyleRange range;
StyleRangeStyler(StyleRange range) {
	this.range = range;
}
@Override
public void applyStyles(TextStyle textStyle) {
	// The argument must be a StyleRange, or the cast throws ClassCastException.
	StyleRange aStyleRange = (StyleRange) textStyle;
	// Colors, font and data objects are shared by reference with the stored range.
	aStyleRange.foreground = range.foreground;
	aStyleRange.background = range.background;
	aStyleRange.font = range.font;
	aStyleRange.borderStyle = range.borderStyle;
	aStyleRange.borderColor = range.borderColor;
	aStyleRange.data = range.data;
	aStyleRange.metrics = range.metrics;
	aStyleRange.rise = range.rise;
	aStyleRange.strikeout = range.strikeout;
	aStyleRange.strikeoutColor = range.strikeoutColor;
	aStyleRange.underline = range.underline;
	aStyleRange.underlineColor = range.underlineColor;
	aStyleRange.underlineStyle = range.underlineStyle;
	// fontStyle exists only on StyleRange, which the cast makes reachable.
	aStyleRange.fontStyle = range.fontStyle;
}
}
