/*
 * Holds one account's state during a user copy: the account, the UserError values found for it,
 * the roles gathered for it, and pending name, password and role edits as Optionals that start
 * empty; rolesSelected starts true.
 */
package t3.eldanex.gui.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.permission.Account;

class UserCopyState {
  final Account user;
  
  private final List errors;
  
  private final List roles;
  
  boolean rolesSelected;
  
  Optional pendingName;
  
  Optional pendingPassword;
  
  Optional pendingRoles;
  
  final CopyUsersDialog controller;

  public UserCopyState(CopyUsersDialog controller, Account account) {
    this.controller = controller;
    this.errors = new ArrayList();
    this.roles = new ArrayList();
    this.rolesSelected = true;
    this.pendingName = Optional.empty();
    this.pendingPassword = Optional.empty();
    this.pendingRoles = Optional.empty();
    this.user = account;
  }
  
  public Account getUser() {
    return user;
  }
  
  public void addError(UserError copyError) {
    errors.add(copyError);
  }
  
  public void addRoles(List list) {
    roles.addAll(list);
  }
  
  public List getRoles() {
    // Returns the list itself, not a copy, so changes by callers show up here and in later calls.
    return this.roles;
  }
  
  public boolean hasErrors() {
    return !errors.isEmpty();
  }
  
  public boolean hasDuplicateNameError() {
    // Both checks scan the whole error list by ==, so an error added twice gives the same answer
    // as once.
    return errors.stream().anyMatch(e -> e == UserError.DUPLICATE_NAME);
  }

  public boolean hasNonExistingRoleError() {
    return errors.stream().anyMatch( e -> e == UserError.NON_EXISTING_ROLE );
  }
}
