/*
 * Supplies the mapping type column of a mapping tree. For a FieldMapping it shows the display text
 * and icon of the MongoMappingType that forClass returns for the mapping's class. Ignored fields
 * show "-" with no icon, and a mapping with no matching type shows "<unknown>" with no icon.
 * Elements that are not FieldMapping fall back to ColumnLabelProvider. The foreground colour comes
 * from the supplied function, which also receives the base class's colour.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.MongoMappingType;

class MappingTypeLabelProvider extends ColumnLabelProvider {
    /**
     * Called with the element and the base class's foreground, and its result is used as the row
     * colour.
     */
    final BiFunction foregroundFunction;
    final MappingTreeViewer owner;

    MappingTypeLabelProvider(MappingTreeViewer owner, BiFunction foregroundFunction) {
        this.owner = owner;
        this.foregroundFunction = foregroundFunction;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldMapping) {
            String text = "<unknown>";
            FieldMapping m = (FieldMapping) element;

            // Ignored fields are checked before the type lookup, so they show "-" whatever their
            // class.
            if (m.isIgnored()) {
                return "-";
            }

            MongoMappingType type =
                MongoMappingType.forClass(m.getClass());

            if (type != null) {
                text = type.getDisplayText();
            }

            return text;
        } else {
            return super.getText(element);
        }
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof FieldMapping) {
            FieldMapping m = (FieldMapping) element;

            if (m.isIgnored()) {
                return null;
            }

            MongoMappingType type = MongoMappingType.forClass(m.getClass());
            return type == null ? null : type.getIconImage();
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public Color getForeground(Object element) {
        // The function's result is cast to Color, so it must return a Color or null.
        return (Color) foregroundFunction.apply(element, super.getForeground(element));
    }
}
