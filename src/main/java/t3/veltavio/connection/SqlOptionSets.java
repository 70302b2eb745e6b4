package t3.veltavio.connection;

import java.util.Arrays;
import java.util.List;

import convert.veltavio.SqlFormatVisitor;

/**
 * The settings the SQL connection dialog shows for each database family. Oracle is reached by
 * service name and logs in with a schema user and role; SQL Server may trust the server
 * certificate; the others name a database.
 */
class SqlOptionSets implements SqlFormatVisitor {

    @Override
    public Object visitPrimary() {
        return withDatabase();
    }

    @Override
    public Object visitSecondary() {
        return Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.usernameField,
            SqlConnectionDialog.passwordField, SqlConnectionDialog.databaseField, SqlConnectionDialog.trustCertificateField);
    }

    @Override
    public Object visitHost() {
        return Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.usernameField,
            SqlConnectionDialog.passwordField, SqlConnectionDialog.serviceNameField, SqlConnectionDialog.schemaUserField,
            SqlConnectionDialog.roleField);
    }

    @Override
    public Object visitDatabase() {
        return withDatabase();
    }

    @Override
    public Object visitRole() {
        return withDatabase();
    }

    @Override
    public Object visitUser() {
        return withDatabase();
    }

    private static List withDatabase() {
        return Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.usernameField,
            SqlConnectionDialog.passwordField, SqlConnectionDialog.databaseField);
    }
}
