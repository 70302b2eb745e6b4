package app.utils.connman;

/**
 * A saved connection to a MongoDB deployment, as the jobs (migrations, imports) name it in their
 * labels and logs.
 */
public interface MongoConnection {

	/** The name shown in lists. */
	String getDisplayName();

	/** Where the connection goes, e.g. "Replica Set: a:27017,b:27017". */
	String getDescription();

	/**
	 * The name; with details followed by where the connection goes: "prod (Replica Set: a:27017)".
	 */
	default String describe(boolean withDetails) {
		return withDetails ? getDisplayName() + " (" + getDescription() + ")" : getDisplayName();
	}
}
