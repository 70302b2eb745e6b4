/*
 * Defines how a shared connection's credentials are handled when it is copied, with one label for
 * connection views and one for task views. apply removes credentials from a connection according
 * to the mode. getValues picks which modes to offer from the password-copy feature flag and an ssh
 * flag.
 */
package app.sharing.folder;

import java.util.Arrays;

import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import app.task.AbstractTask;
import app.utils.Feature;
import app.utils.connman.ConnectionInfoBase;
import t3.veltavio.connection.SqlConnectionInfo;

public enum CredentialCopyMode {
	COPY_USERNAME_AND_PASSWORD("Copy all credentials", "Automatically map connection"),
	COPY_USERNAME("Copy username only", ""),
	/**
	 * The label is chosen once, when the enum is initialised, so a later change to the feature
	 * flag does not alter it.
	 */
	DO_NOT_COPY(Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() 
			? "Don't copy credentials" : "Don't copy username", "Don't map connection"),
	COPY_USERNAME_IF_APPLICABLE("Copy username where applicable", ""), 
	NONE("", "");
	
	private final String connectionDisplayString;
	private final String taskDisplayString;
	private CredentialCopyMode(String connectionDisplayString, String taskDisplayString) {
		this.connectionDisplayString = connectionDisplayString;
		this.taskDisplayString = taskDisplayString;
	}
	
	/**
	 * TASK objects get the task label and every other type gets the connection label; both may be
	 * empty, as for NONE.
	 */
	public String getDisplayString(ConnectionType objectType) {
		return objectType == ConnectionType.TASK ? taskDisplayString 
				: connectionDisplayString;
	}
	
	public String getConnectionDisplayString() {
		return this.connectionDisplayString;
	}
	
	public String getTaskDisplayString() {
		return this.taskDisplayString;
	}
	
	/**
	 * Every connection (MongoDB or SQL) is a resource node of the sharing tree.
	 */
	public void apply(ConnectionInfoBase connection) {
		// The cast selects the ResourceNode overload; without it, the call would resolve to this
		// same method and recurse forever.
		apply((ResourceNode) connection);
	}

	public void apply(ResourceNode info) {
		if (info instanceof ConnectionInfoBase) {
			ConnectionInfoBase connection = (ConnectionInfoBase) info;
			switch (this) {
				case DO_NOT_COPY: 
					connection.clearCredentials();
					break;
				// Only the password is cleared. The username, auth user and, for SQL connections,
				// the database are passed back through their setters with their current values.
				case COPY_USERNAME: 
					// Clear the password
					connection.clearPassword();
	
					// Re-apply the username values of the connection
					connection.setUsername(connection.getUsername());
					connection.setAuthUser(connection.getAuthUser());
	
					if (connection instanceof SqlConnectionInfo) {
						SqlConnectionInfo sqlConn = (SqlConnectionInfo) connection;
						// Re-apply the database setting
						sqlConn.setDatabase(sqlConn.getDatabase());
					}
					break;
				default:
					// do nothing for COPY_USERNAME_AND_PASSWORD, 
					// COPY_USERNAME_IF_APPLICABLE and NONE
			}
		} else if (info instanceof AbstractTask) {
			AbstractTask task = (AbstractTask) info;
			
		}
	}
	
	/**
	 * Modes keep their declaration order. With the flag on and ssh false, every mode except
	 * COPY_USERNAME_IF_APPLICABLE is offered. With the flag off and ssh true, the result is
	 * DO_NOT_COPY, COPY_USERNAME_IF_APPLICABLE and NONE.
	 */
	public static CredentialCopyMode[] getValues(boolean ssh) {
		if (Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
			return Arrays.stream(CredentialCopyMode.values())
					.filter(e -> e != COPY_USERNAME_IF_APPLICABLE || ssh)
					.toArray(CredentialCopyMode[]::new);
		} else {
			// COPY_USERNAME_AND_PASSWORD is never offered here, and ssh switches between
			// COPY_USERNAME and COPY_USERNAME_IF_APPLICABLE.
			return Arrays.stream(CredentialCopyMode.values())
					.filter(e -> e != COPY_USERNAME_AND_PASSWORD &&
							(e != COPY_USERNAME_IF_APPLICABLE || ssh) &&
							(e != COPY_USERNAME || !ssh))
					.toArray(CredentialCopyMode[]::new);
		}
	}
};
