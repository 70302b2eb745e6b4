/*
 * Tab item that keeps its plain text and, beside it, the style ranges for that text, and owns a
 * StyledToolTip used as a rich description. setStyledText splits a StyledString into these two
 * parts and toStyledString joins them back.
 */
package t3.utils.aq.tabfolder;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.gui.StyledToolTip;
import t3.utils.widgets.CaretUtil;
import t3.utils.widgets.SwtUtils;

public class StyledTabItem extends CTabItem {

	private StyleRange[] styleRanges = new StyleRange[0];
	private final StyledToolTip tooltipModel;

	
	/**
	 * Null passes through; any other item must be a StyledTabItem, or the cast throws
	 * ClassCastException.
	 */
	public static StyledTabItem fromTabItem(CTabItem item) {
		return item != null ? (StyledTabItem) item : null;
	}

	
	public StyledTabItem(CTabFolder parent, int style, int index) {
		super(parent, style, index);
		tooltipModel = new StyledToolTip(parent);
	}

	
	public StyledString toStyledString() {
		StyledString string = new StyledString(super.getText());
		CaretUtil.applyStyleRanges(string, styleRanges);
		return string;
	}

	
	public void setStyledText(StyledString string) {
		// Ranges are stored before the text is set, and the parent is redrawn so the folder shows
		// the new styling.
		setStyleRanges(string.getStyleRanges());
		super.setText(string.getString());
		getParent().redraw();
	}

	
	public void setStyleRanges(StyleRange[] styleRanges) {
		this.styleRanges = styleRanges;
	}

	
	public StyleRange[] getStyleRanges() {
		return CaretUtil.copyStyleRanges(styleRanges);
	}

	
	public StyledString getDescription() {
		// The styled tooltip takes precedence over the plain tooltip text; null means neither is
		// set.
		if (tooltipModel.hasContent()) {
			return tooltipModel.toStyledString();
		}

		if (getToolTipText() != null) {
			return new StyledString(super.getToolTipText());
		}
		return null;
	}

	public void setDescription(StyledString string) {
		// The tooltip takes its bounds from this item's getBounds whenever it asks, so they follow
		// the tab.
		tooltipModel.setBoundsSupplier((Supplier<Rectangle>) this::getBounds);
		tooltipModel.setContent(string, this);
		tooltipModel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
	}

	
	public void activateAndShowShell() {
		getParent().setSelection(this);
		SwtUtils.activateShell(getControl().getShell());
	}

	@Override
	public void dispose() {
		super.dispose();
		// The tooltip is created by this item and is disposed right after it.
		tooltipModel.dispose();
	}
}
