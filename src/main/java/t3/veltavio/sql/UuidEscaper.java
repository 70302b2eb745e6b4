package t3.veltavio.sql;

/**
 * Escaping for databases with a native uuid type (PostgreSQL): bytes as '\x..' bytea literals;
 * strings and dates as in {@link Escaper}.
 */
class UuidEscaper extends Escaper {

    /** The bytes as a bytea hex literal, e.g. '\x0aff'. */
    @Override
    String formatBytes(byte[] value) {
        return "'\\x" + toHex(value).toLowerCase() + "'";
    }
}
