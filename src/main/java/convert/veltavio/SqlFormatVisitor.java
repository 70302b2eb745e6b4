package convert.veltavio;

/**
 * Something that depends on the family of an SQL database, e.g. which connection settings it
 * needs. SqlFormat.visit calls the method of the format's family and returns its result.
 */
public interface SqlFormatVisitor {

    /** MySQL (MYSQL, MYSQL_5_7). */
    Object visitPrimary();

    /** Microsoft SQL Server (MSSQL, MSSQL_2016). */
    Object visitSecondary();

    /** Oracle (ORACLE, ORACLE_12C, ORACLE_12_2C_PLUS), which is reached by its service name. */
    Object visitHost();

    /** PostgreSQL (POSTGRE, POSTGRE_9_2). */
    Object visitDatabase();

    /** Sybase (SYBASE). */
    Object visitRole();

    /** DB2 (DB2). */
    Object visitUser();
}
