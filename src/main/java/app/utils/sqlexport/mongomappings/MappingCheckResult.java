/*
 * Empty result marker used to tell mapping checks apart by identity.
 */
package app.utils.sqlexport.mongomappings;

public class MappingCheckResult {
}
