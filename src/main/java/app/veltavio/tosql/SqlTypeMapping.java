package app.veltavio.tosql;

/**
 * One method per kind of source value; each returns the SQL column type that a dialect writes that
 * kind as.
 */
public interface SqlTypeMapping {
	Object mapInt64();

	Object mapDocument();

	Object mapInt32();

	Object mapDouble();

	Object mapDate();

	Object mapObjectId();

	Object mapBinary();

	Object mapBoolean();

	Object mapString();
}
