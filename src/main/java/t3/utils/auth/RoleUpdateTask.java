/*
 * Sends the update-role command that AuthManager builds to the role's own database, and turns a
 * refused reply into an exception.
 */
package t3.utils.auth;

import com.mongodb.ReadPreference;

import org.bson.Document;

import app.utils.connman.OpenConnection;
import t3.utils.stream.CommandBuilder;
import t3.utils.mongo.ResponseChecker;
import t3.utils.permission.Role;
import t3.utils.tasks2.Operation;

/**
 * Saves a changed role for AuthManager.updateRoleAsync, in the role's own database.
 */
class RoleUpdateTask extends Operation {

    final AuthManager manager;
    final OpenConnection connection;
    final Role role;

    RoleUpdateTask(AuthManager manager, OpenConnection connection, Role role) {
        this.manager = manager;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute() {
        Document doc = CommandBuilder.toDocument(manager.buildUpdateRoleCommand(role));
        // ReadPreference.primary() sends the command to the primary; a reply that is not ok
        // becomes an IllegalArgumentException whose message is the whole reply as JSON.
        doc = connection.getDatabase(role.getDatabase()).runCommand(doc, ReadPreference.primary());
        if (!ResponseChecker.isOk(doc)) {
            throw new IllegalArgumentException(doc.toJson());
        }
    }
}
