package t3.veltavio.sql;

/**
 * Escaping for MySQL and MariaDB, which read a backslash in a string literal as an escape: it is
 * doubled to stay; the rest as in {@link Escaper}.
 */
class MySqlEscaper extends Escaper {

    @Override
    String escapeString(String value) {
        return super.escapeString(value.replace("\\", "\\\\"));
    }
}
