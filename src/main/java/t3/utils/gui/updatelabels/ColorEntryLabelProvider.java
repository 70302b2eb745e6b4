/*
 * A label provider for the colour settings viewer that reads the owning ColorSettingsPanel's
 * showItemStyles flag on every call. When the flag is set, a ColorEntry row shows its category's
 * icon and colour. When it is cleared, every row gets the panel's shared plain image and colour.
 * The row text always comes from the category description.
 */
package t3.utils.gui.updatelabels;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ColorUtils;
import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * Supplies the text, icon and colour for ColorEntry rows; any other element gets empty text and
 * null image and colour.
 */
class ColorEntryLabelProvider extends StyledColumnLabelProvider {
  /**
   * Read on every label request, so a change to the flag takes effect the next time the viewer
   * asks for labels.
   */
  final ColorSettingsPanel dialog;

  ColorEntryLabelProvider(ColorSettingsPanel dialog) {
    this.dialog = dialog;
  }

  public StyledString getStyledText(Object element) {
    if (element instanceof ColorEntry){
      ColorEntry item = (ColorEntry) element;
      return new StyledString(item.getCategory().getDescription());
    }else{
      return new StyledString("");
    }
  }

  @Override
  public Image getImage(Object element) {
    if (element instanceof ColorEntry){
      ColorEntry item = (ColorEntry) element;
      if (dialog.showItemStyles) {
        return item.getCategory().getIcon();
      } else {
        return dialog.plainImage;
      }
    }else{
      return null;
    }
  }

  @Override
  public Color getForeground(Object element) {
    if (element instanceof ColorEntry){
      ColorEntry item = (ColorEntry) element;
      if (dialog.showItemStyles) {
        // Converts the category's RGB value to a Color through ColorUtils.
        return ColorUtils.getColor(item.getCategory().getRGB());
      } else {
        return dialog.plainColor;
      }
    }else{
      return null;
    }
  }
}
