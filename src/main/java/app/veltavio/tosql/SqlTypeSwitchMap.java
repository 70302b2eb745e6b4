/*
 * Declares an empty package-private class with no members.
 */
package app.veltavio.tosql;

class SqlTypeSwitchMap {
}
