package convert.veltavio;

/**
 * An unsupported conversion was requested.
 */
public class UnsupportedConversionException extends RuntimeException {

}
