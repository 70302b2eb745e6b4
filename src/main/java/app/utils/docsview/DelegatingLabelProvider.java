/*
 * Adapts a CellFormatter to a JFace column label provider. Each of the six label queries (text,
 * image, font, tooltip, background, foreground) asks the formatter first. It falls back to the
 * inherited ColumnLabelProvider result only when the formatter returns null.
 */
package app.utils.docsview;

import java.util.Optional;

import app.utils.pagedtable.CellFormatter;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class DelegatingLabelProvider extends ColumnLabelProvider {
	private CellFormatter delegate;
	
	public DelegatingLabelProvider(CellFormatter delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public String getText(Object element) {
		// Optional.ofNullable with orElseGet calls the superclass lazily, only when the formatter
		// returns null, so any non-null formatter value always wins.
		return Optional.ofNullable(delegate.getText(element))
						.orElseGet(() -> super.getText(element));
	}
	
	@Override
	public Image getImage(Object element) {
		return Optional.ofNullable(delegate.getImage(element))
						.orElseGet(() -> super.getImage(element));
	}
	
	@Override
	public Font getFont(Object element) {
		return Optional.ofNullable(delegate.getFont(element))
						.orElseGet(() -> super.getFont(element));
	}
	
	@Override
	public String getToolTipText(Object element) {
		return Optional.ofNullable(delegate.getToolTipText(element))
						.orElseGet(() -> super.getToolTipText(element));
	}
	
	@Override
	public Color getBackground(Object element) {
		return Optional.ofNullable(delegate.getBackground(element))
						.orElseGet(() -> super.getBackground(element));
	}
	
	@Override
	public Color getForeground(Object element) {
		return Optional.ofNullable(delegate.getForeground(element))
						.orElseGet(() -> super.getForeground(element));
	}
}
