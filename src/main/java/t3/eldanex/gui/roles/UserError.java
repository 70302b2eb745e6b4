package t3.eldanex.gui.roles;

/**
 * Why a user could not be copied as it is: a user of the same name exists in the target
 * database, or a role of the user does not exist there.
 */
enum UserError {
    DUPLICATE_NAME,
    NON_EXISTING_ROLE
}
