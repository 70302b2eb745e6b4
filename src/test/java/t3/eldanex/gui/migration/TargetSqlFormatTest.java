/*
 * Tests check that SQLFORMAT.resolve picks a format from the server's major and minor version,
 * read through DatabaseMetaData. When the metadata is null, the version read fails, or the format
 * is DB2, the requested format comes back unchanged. A further test checks that a
 * CollectionMapping's script profile carries the format set on its export options after refresh,
 * and that a copy keeps it.
 */
package t3.eldanex.gui.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import app.utils.sqlexport.SQLFORMAT;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.schema.IdSchema;
import convert.veltavio.SqlFormat;

/**
 * The SQL format the mapping editor applies for a database target follows the server's version.
 */
class TargetSqlFormatTest {

    /**
     * Builds a dynamic proxy that answers only the two version getters. A negative major makes the
     * major getter throw SQLException, and any other metadata call throws
     * UnsupportedOperationException.
     */
    private static DatabaseMetaData version(int major, int minor) {
        return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
                new Class<?>[] { DatabaseMetaData.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getDatabaseMajorVersion":
                        if (major < 0) {
                            throw new SQLException("closed");
                        }
                        return major;
                    case "getDatabaseMinorVersion":
                        return minor;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    void serverVersionPicksTheVariantOfTheFormat() {
        // The version can move the result either way within a family: 5.7 turns MYSQL into
        // MYSQL_5_7, while 8.0 turns MYSQL_5_7 back into MYSQL.
        assertEquals(SqlFormat.MYSQL_5_7, SQLFORMAT.resolve(SqlFormat.MYSQL, version(5, 7)));
        assertEquals(SqlFormat.MYSQL, SQLFORMAT.resolve(SqlFormat.MYSQL_5_7, version(8, 0)));
        assertEquals(SqlFormat.ORACLE_12C, SQLFORMAT.resolve(SqlFormat.ORACLE, version(12, 1)));
        assertEquals(SqlFormat.ORACLE_12_2C_PLUS, SQLFORMAT.resolve(SqlFormat.ORACLE, version(19, 0)));
        assertEquals(SqlFormat.POSTGRE_9_2, SQLFORMAT.resolve(SqlFormat.POSTGRE, version(9, 2)));
        assertEquals(SqlFormat.POSTGRE, SQLFORMAT.resolve(SqlFormat.POSTGRE_9_2, version(16, 1)));
    }

    @Test
    void fileTargetsAndUnreadableVersionsKeepTheChosenFormat() {
        assertEquals(SqlFormat.POSTGRE, SQLFORMAT.resolve(SqlFormat.POSTGRE, null));
        // Major -1 makes getDatabaseMajorVersion throw, and MYSQL is still returned.
        assertEquals(SqlFormat.MYSQL, SQLFORMAT.resolve(SqlFormat.MYSQL, version(-1, 0)));
        assertEquals(SqlFormat.DB2, SQLFORMAT.resolve(SqlFormat.DB2, version(11, 5)));
    }

    @Test
    void theMappingWritesItsScriptForTheAppliedFormatAndKeepsIt() {
        CollectionMapping mapping = new CollectionMapping("orders", new IdSchema(), "", 0);
        mapping.getExportOptions().getSqlFormatOption().set(SqlFormat.POSTGRE);
        // The format is set first and refresh runs after, then the script profile is read.
        mapping.refresh();
        assertEquals(SqlFormat.POSTGRE, mapping.getScriptSource().getProfile().getSqlFormat());
        assertEquals(SqlFormat.POSTGRE, mapping.copy().getScriptSource().getProfile().getSqlFormat());
    }
}
