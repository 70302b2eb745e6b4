/*
 * Selector combo for the connection role that labels each option with the role's display string;
 * labelFor casts whatever enum it receives to SqlConnectionRole, so it expects only those values.
 */
package t3.veltavio.connection;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import app.utils.gui.SelectorBaseComposite;

class SqlRoleCombo extends SelectorBaseComposite {
    final SqlConnectionDialog dialog;

    SqlRoleCombo(final SqlConnectionDialog dialog,
                        final Composite content,
                        final FieldBinding binding,
                        final Supplier supplier){
        super(content,binding,supplier);
        this.dialog=dialog;
    }

    protected String formatLabel(SqlConnectionRole role) {
      return role.getDisplayString();
    }

    @Override
    protected String labelFor(Enum aEnum) {
        return formatLabel((SqlConnectionRole)aEnum);
    }
}
