package app.sharing.folder;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

/**
 * Class for the member items, with support for drawing the round member circles.
 * 
 */
class MemberLabelProvider extends DelegatingStyledCellLabelProvider {
	final AccessListControl owner;
	
	MemberLabelProvider(AccessListControl owner, IStyledLabelProvider labelProvider) {
		super(labelProvider);
		this.owner = owner;
	}
	
	@Override
	protected void paint(Event e, Object element) {
		// Members are drawn as a 32-pixel circle at the cell's left edge: filled with initials
		// when active, a dotted outline otherwise.
		if (element instanceof TeamMemberItem) {
			TeamMemberItem item = (TeamMemberItem) element;
			// The name and e-mail; the blanks before them leave room for the circle
			super.paint(e, element);
			
			// Draw member circles
			int radius = 16;
			Rectangle bounds = e.getBounds();
			int x = e.x;
			// y is the cell's vertical centre, so the circle spans y - 16 to y + 16.
			int y = e.y + bounds.height / 2;
			GC gc = e.gc;
			
			// Set up graphics context to draw antialiased
			gc.setAntialias(SWT.ON);

			// If the item is selected, draw in contrast with the selection color
			if ((e.detail & SWT.SELECTED) != 0 
					&& (!Platform.isWindows() || ThemeSettings.INSTANCE.isDarkTheme())) {
				gc.setForeground(ColorUtils.getColor(193, 192, 192));
			} else {
				gc.setForeground(Display.getDefault().getSystemColor(item.isActive() ? SWT.COLOR_WHITE : SWT.COLOR_DARK_GRAY));
			}
			
			if (item.isActive()) {
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				gc.fillOval(SwtUtils.scaleX(x), SwtUtils.scaleY(y - radius), 2*radius, 2*radius);

				// Calculate text, including initials if possible, otherwise take the 
				// first two characters of the name
				String text = "";
				boolean hasInvalidName = false;
				// Initials example: "Jan Van Dam" gives "JVD", cut to first and last, "JD"; a
				// single word "Jan" gives "J", which falls back to "JA".
				if (!item.getTitle().isEmpty()) {
					text = Arrays.stream(item.getTitle().split("\\s"))
						.filter(s -> !s.isEmpty())
						.map(s -> s.substring(0, 1))
						.collect(Collectors.joining());
					if (text.length() > 2) {
						text = String.valueOf(text.charAt(0)) + String.valueOf(text.charAt(text.length()-1));
					}
					if (text.length() < 2) {
						text = item.getTitle().substring(0, Math.min(2, item.getTitle().length())).toUpperCase();
					}
					hasInvalidName = owner.containsInvalidCharacters(text);
				}
				// The first two letters of the email replace the name's letters when the title is
				// empty or yields rejected characters.
				if (!item.getSubtitle().isEmpty() && (hasInvalidName || item.getTitle().isEmpty())) {
					// Default to taking the first two letters of the email
					// when name doesn't exist or is rejected
					text = item.getSubtitle().substring(0, 2).toUpperCase();
				}
				// Fall back to "NA"
				text = owner.containsInvalidCharacters(text) || text.isEmpty() ? "NA" : text;
				
				// Draw letter(s) centered in circle
				gc.drawText(text, SwtUtils.scaleX(x + radius - gc.stringExtent(text).x / 2 - (Platform.isLinux() ? 1 : 0)), 
						SwtUtils.scaleY(y - radius / 2 - (Platform.isLinux() ? 1 : 0)), true);
			} else {
				gc.setLineStyle(SWT.LINE_DOT);
				gc.drawOval(SwtUtils.scaleX(x), SwtUtils.scaleY(y - radius), 2*radius, 2*radius);
			}
		} else {
			// Other elements are passed to the superclass paint
			super.paint(e, element);
		}
	}
	
	@Override
	protected StyledString getStyledText(Object element) {
		return super.getStyledText(element);
	}
}
