/*
 * Supplies a foreground colour for table cells. Highlighted DataItem rows get the table's own
 * foreground adjusted by ColorUtils, and other rows return null so the default colour applies.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.model.DataItem;
import app.utils.gui.ColorUtils;

abstract class BaseForegroundProvider extends ColumnLabelProvider {

  final MainTab host;

  BaseForegroundProvider(MainTab host) {
    this.host = host;

  }

  @Override
  public Color getForeground(Object element) {
    if (((DataItem) element).isHighlighted()) {
      return ColorUtils.adjust(host.state.viewer.getTable().getForeground(), 100);
    } else {
      return null;
    }
  }
}
