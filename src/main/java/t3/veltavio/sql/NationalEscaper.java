package t3.veltavio.sql;

/**
 * Escaping for databases that write binary literals as 0x.. (SQL Server, Sybase); strings and
 * dates as in {@link Escaper}.
 */
class NationalEscaper extends Escaper {

    /** The bytes as a 0x hex literal, e.g. 0x0AFF. */
    @Override
    String formatBytes(byte[] value) {
        return "0x" + toHex(value);
    }
}
