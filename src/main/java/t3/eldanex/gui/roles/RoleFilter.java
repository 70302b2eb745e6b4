package t3.eldanex.gui.roles;

/**
 * Which roles the roles panel lists: all of them, only user-defined roles, or only built-in roles.
 */
enum RoleFilter {
    ALL,
    USER,
    BUILTIN
}
