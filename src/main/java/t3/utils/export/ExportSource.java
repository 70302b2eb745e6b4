package t3.utils.export;

/**
 * Where the documents of a helper come from, as the user reads it: the connection (target), the
 * database and the collection; each null when not chosen.
 */
public class ExportSource {

	private final String targetName;
	private final String databaseName;
	private final String collectionName;

	public ExportSource(String targetName, String databaseName, String collectionName) {
		this.targetName = targetName;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}
}
