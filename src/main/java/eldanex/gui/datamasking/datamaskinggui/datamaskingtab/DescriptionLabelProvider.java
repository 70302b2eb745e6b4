/*
 * Draws each MaskingRule cell of the rule table as two lines with the rule's image on the left.
 * The first line of the description uses the row's text colour and the second is greyed. Any other
 * element is handed to the wrapped label provider. getStyledText and paint both split the
 * description on newlines and read the first two parts.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

class DescriptionLabelProvider extends DelegatingStyledCellLabelProvider {
	final RuleTable owner;

	DescriptionLabelProvider(RuleTable owner, IStyledLabelProvider labelProvider) {
		super(labelProvider);
		this.owner = owner;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof MaskingRule) {
			return ((MaskingRule)element).getImage();
		} else {
			return super.getImage(element);
		}
	}

	@Override
	protected StyledString getStyledText(Object element) {
		if (element instanceof MaskingRule) {
			MaskingRule node = (MaskingRule)element;
			String description = node.getDescription();
			// Precondition: the description holds at least one "\n", because split[1] is read
			// below.
			String[] split = description.split("\\n");
			StyledString result = new StyledString();
			result.append(split[0]);
			result.append(System.lineSeparator());
			// The second line gets a colour-registry styler with no background, so only its text
			// colour changes.
			StyledString.Styler styler = StyledString.createColorRegistryStyler("__type_tree__viewer_grey_color", null);
			result.append(split[1], styler);
			return result;
		} else {
			return super.getStyledText(element);
		}
	}

	@Override
	protected void paint(Event event, Object element) {
		if (element instanceof MaskingRule) {
			// Horizontal offset
			int offset = Platform.isLinux()? -SwtUtils.scaleX(5) : SwtUtils.scaleX(5);
			// Vertical text offset
			int top = SwtUtils.scaleY(5);
			MaskingRule maskingRule = (MaskingRule)element;
			String description = maskingRule.getDescription();
			String[] split = description.split("\\n");
			GC gc = event.gc;
			Image image = maskingRule.getImage();
			// Shift that moves the text past the image. It holds the image width, or stays 0 when
			// the rule has no image.
			int offset1 = 0;
			if (image != null) {
				int x = event.x;
				// On platforms other than Mac the image sits 2 more scaled pixels lower than the
				// text.
				int y = event.y + top + (!Platform.isMac()? SwtUtils.scaleY(2) : 0);
				// On Linux the offset is negative, so subtracting it moves right. With scaleX(5) =
				// 5, Linux draws the image at event.x + 5, while other platforms draw it at
				// event.x - 10.
				if (Platform.isLinux()) {
					x -= offset;
				} else {
					x -= offset * 2;
				}
				gc.drawImage(image, x, y);
				offset1 = image.getBounds().width;
			}

			// Kept so it can be restored after drawing, since the GC is shared with the rest of
			// the row's painting.
			Color foreground = gc.getForeground();
			// Selected rows use the selection colours. Otherwise a custom theme supplies the text
			// colour, and failing both the GC keeps its current foreground.
			if ((event.detail & SWT.SELECTED) != 0) {
				gc.setForeground(ColorUtils.getSelectionForeground());
				gc.setBackground(ColorUtils.getSelectionBackground());
			} else if (ThemeSettings.INSTANCE.isCustomTheme()) {
				gc.setForeground(Theme.getColor("text"));
			}
			// The first line starts after the image. With scaleX(5) = 5 and a 16-pixel image,
			// Linux draws at event.x + 26 and other platforms at event.x + 11.
			gc.drawText(split[0], event.x + offset1 - (Platform.isLinux()? offset * 2 : offset), event.y + top, true);
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			// The second line is always dark grey, even when selected. It is placed one
			// text-height of itself below event.y plus top, with twice top on Mac, so it falls
			// under the first line.
			gc.drawText(split[1], event.x + offset1 - (!Platform.isLinux()? offset : offset * 2), event.y + gc.textExtent(split[1]).y + (Platform.isMac()? top * 2 : top), true);
			// Restores the foreground saved before drawing.
			gc.setForeground(foreground);
		} else {
			super.paint(event, element);
		}
	}
}
