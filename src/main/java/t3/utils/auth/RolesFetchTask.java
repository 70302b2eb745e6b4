/*
 * Loads a database's roles through AuthManager.getRoles, passing the flags that choose whether
 * built-in roles and privileges are included.
 */
package t3.utils.auth;

import java.util.ArrayList;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;

/**
 * Loads the roles of a database for AuthManager.fetchRolesAsync.
 */
class RolesFetchTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final String databaseName;
    final boolean showBuiltins;
    final boolean showPrivileges;
    final ArrayList roles;

    RolesFetchTask(AuthManager manager, OpenConnection connection, String databaseName, boolean showBuiltins, boolean showPrivileges, ArrayList roles) {
        this.manager = manager;
        this.connection = connection;
        this.databaseName = databaseName;
        this.showBuiltins = showBuiltins;
        this.showPrivileges = showPrivileges;
        this.roles = roles;
    }

    @Override
    public void execute() {
        // The roles are appended rather than returned, because the caller reads them through the
        // list object it passed in; anything already in that list stays ahead of them.
        roles.addAll(manager.getRoles(connection, databaseName, showBuiltins, showPrivileges));
    }
}
