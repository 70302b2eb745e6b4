/*
 * An SWT frame whose preferred size is always zero by zero, so layouts that follow preferred sizes
 * give it no room.
 */
package t3.utils.gui.chart.style;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.chart.style.fx.embed.ItemFrame;

/**
 * A composite that always reports a size of zero.
 */
class PlaceholderComposite extends ItemFrame {
	final ChartRenderQueue owner;

	PlaceholderComposite(ChartRenderQueue owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// Both size hints and the changed flag are ignored.
		return new Point(0, 0);
	}
}
