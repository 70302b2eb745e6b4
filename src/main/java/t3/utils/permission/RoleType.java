package t3.utils.permission;

/**
 * Origin of a role.
 */
public enum RoleType {
	BUILTIN,
	USER,
	/**
	 * Default type of a new Role; it gets the same icon as BUILTIN.
	 */
	UNKNOWN
}
