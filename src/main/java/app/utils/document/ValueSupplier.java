package app.utils.document;

/**
 * The text a field's value is shown as, in place of the value itself; kept as an extension of the
 * field (see {@link DocNode#putExtension}).
 */
@FunctionalInterface
public interface ValueSupplier {

	String get();
}
