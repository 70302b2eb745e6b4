/*
 * Holds no members, and the private constructor stops instances from being created.
 */
package t3.utils.export.sqlimport;

class ImportHelpers
{
    private ImportHelpers()
    {
    }

}
