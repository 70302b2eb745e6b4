/*
 * Drops each role of the list in order through AuthManager.dropRole, recording its progress in two
 * holders the caller owns.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.OpenConnection;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Drops roles for AuthManager.dropRolesAsync. The role being dropped is kept in roleEventSource,
 * the dropped roles in dropped.
 */
class RoleDropTask extends Operation {

    final AuthManager manager;
    final List<Role> roles;
    final OpenConnection connection;
    final Role[] roleEventSource;
    final ArrayList dropped;

    RoleDropTask(AuthManager manager, List<Role> roles, OpenConnection connection, Role[] roleEventSource, ArrayList dropped) {
        this.manager = manager;
        this.roles = roles;
        this.connection = connection;
        this.roleEventSource = roleEventSource;
        this.dropped = dropped;
    }

    @Override
    public void execute() {
        for (Role role : roles) {
            // The slot is set before the drop, so a failure leaves it on the failing role, and a
            // role joins dropped only after its drop returns: for roles [a, b, c] with b failing,
            // dropped is [a], the slot holds b, and c is never tried.
            roleEventSource[0] = role;
            manager.dropRole(connection, role);
            dropped.add(role);
        }
    }
}
