/*
 * Supplies the label text and colour for masking units in a table. The text is each unit's 1-based
 * position in the host's unit list, and disabled units are drawn in a lightened colour.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;
import t3.utils.widgets.StyledColumnLabelProvider;

class ItemStyleProvider extends StyledColumnLabelProvider {

    final ValueTableViewer valueTable;

    ItemStyleProvider(ValueTableViewer parent) {
        this.valueTable = parent;
    }

    @Override
    public Color getForeground(Object element)
    {
        // Only MaskingUnit elements are recoloured. Any other element gets null, which keeps the
        // viewer's default foreground.
        if (element instanceof MaskingUnit) {
            // An enabled unit returns null, so it keeps the default colour. A disabled unit gets
            // the table's own foreground lightened by 100, so it stays readable but looks faded.
            return ((MaskingUnit) element).isEnabled()
                    ? null
                    : ColorUtils.lighten( this.valueTable.viewer
                                   .getTable().getForeground(), 100);
        }
        return null;
    }

    public StyledString getStyledText(Object element)
    {
        if (element instanceof MaskingUnit) {
            final MaskingUnit item = (MaskingUnit) element;
            // 1-based position in the list
            return new StyledString( Integer
                    .toString( this.valueTable.host.getUnits().indexOf(item) + 1));
        }
        else {
            // Any element that is not a MaskingUnit gets an empty cell rather than a null string.
            return new StyledString( "");
        }
    }
}
