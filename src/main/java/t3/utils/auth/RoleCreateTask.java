/*
 * Runs AuthManager.createRole on the given connection as the body of an Operation.
 */
package t3.utils.auth;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Creates a role for AuthManager.createRoleAsync.
 */
class RoleCreateTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final Role role;

    RoleCreateTask(AuthManager manager, OpenConnection connection, Role role) {
        this.manager = manager;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute() {
        // Unchecked failures are rethrown as they are, so their type survives; checked ones are
        // wrapped with their message and cause, since execute declares no checked exceptions.
        try {
            manager.createRole(connection, role);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
