package t3.utils.auth;

import java.util.ArrayList;

import app.utils.connman.Connection3;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Loads one role, with or without its privileges, for AuthManager.fetchRoleAsync.
 */
class RoleFetchTask extends Operation {

    final AuthManager manager;
    final boolean showPrivileges;
    final Connection3 connection;
    final Role role;
    final ArrayList roles;

    RoleFetchTask(AuthManager manager, boolean showPrivileges, Connection3 connection, Role role, ArrayList roles) {
        this.manager = manager;
        this.showPrivileges = showPrivileges;
        this.connection = connection;
        this.role = role;
        this.roles = roles;
    }

    @Override
    public void execute() {
        for (Object o : manager.getRoles(connection, role.getDatabase(), true, showPrivileges)) {
            Role found = (Role) o;
            if (found.getName().equals(role.getName())) {
                roles.add(found);
            }
        }
    }
}
