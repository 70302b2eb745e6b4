/*
 * The icon is derived from the tooltip: getToolTipText yields a message for the first problem
 * found, and getImage shows the warning icon exactly when such a message exists.
 */
package t3.eldanex.gui.intellishell.script;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.eldanex.gui.scripts.ScriptJobUnit;
import t3.eldanex.gui.scripts.ScriptUnitItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The status column of the unit table: a warning for a unit whose source connection is gone or
 * whose target path is invalid.
 */
class UnitStatusLabelProvider extends ColumnLabelProvider {

    UnitStatusLabelProvider(IntelliShellScriptTab o) {
        owner = o;
    }

    @Override
    public String getText(Object element) {
        // The column shows no text, only the icon.
        return "";
    }

    @Override
    public Image getImage(Object element) {
        return getToolTipText(element) == null ? null : ImageRegistry.get(IconName.Warning);
    }

    @Override
    public String getToolTipText(Object element) {
        ScriptJobUnit unit = ((ScriptUnitItem) element).getUnit();
        // A missing source is checked first, so a unit with both problems shows only the
        // connection message.
        if (!unit.hasSource()) {
            return "The source connection is no longer available";
        }
        // A unit without a target counts as fine here.
        if (Objects.nonNull(unit.getTarget()) && !unit.getTarget().isValid()) {
            return "Invalid target file path: " + unit.getTarget().getInvalidPath();
        }
        return null;
    }

    final IntelliShellScriptTab owner;
}
