package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * The labels of an import or export end (server, database, collection) as the drag-and-drop
 * selector shows them; the selector reads the labels under its own names.
 */
public interface ContentPiece extends ExportLabels
{
	/**
	 * Non-null once the end is chosen; the selector shows nothing before.
	 */
	default Object getConnection()
	{
		return getTargetName();
	}

	default String getServerLabel()
	{
		return getTargetName();
	}

	default String getDatabase()
	{
		return getDatabaseName();
	}

	default String getCollection()
	{
		return getCollectionName();
	}

	default StyledString getStyledDatabase()
	{
		return getStyledDatabaseLabel();
	}

	default StyledString getStyledCollection()
	{
		return getStyledCollectionLabel();
	}

	default String getAdditionalInfo()
	{
		return getAliasName();
	}
}
