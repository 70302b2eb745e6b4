/*
 * A two-column container with no margins or spacing, placed as one cell of the banner's grid.
 * BannerStrip puts the "(don't show again)" text inside it.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class HintArea extends Composite {
  
  final BannerStrip view;
  
  public HintArea(BannerStrip view, Composite parent) {
    super(parent, 0);
    this.view = view;
    setLayoutData(GridDataBuilder.create().build());
    setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).numColumns(2).build());
  }
}
