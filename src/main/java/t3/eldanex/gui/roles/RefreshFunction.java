/*
 * Guava Function adapter: apply casts its input to Account and calls refresh, which ignores the
 * account, does nothing once the dialog's table is disposed, and always returns null.
 */
package t3.eldanex.gui.roles;

import com.google.common.base.Function;

import t3.utils.permission.Account;

class RefreshFunction implements Function {

  final UserRolesDialog dialog;

  RefreshFunction(UserRolesDialog dialog) {
    this.dialog = dialog;
  }

  public Void refresh(Account account) {
    if (dialog.table.isDisposed()) {
      return null;
    }
    dialog.refresh();
    return null;
  }

  /* (non-Javadoc)
   * @see com.google.common.base.Function#apply(java.lang.Object)
   */
  @Override
  public Object apply(Object input) {
    return refresh( (Account) input);
  }
}
