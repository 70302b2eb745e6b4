/*
 * Gives export items label methods with defaults. The plain name getters return null unless
 * overridden, and the label methods build connection-qualified and styled text from whatever those
 * getters return.
 */
package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionInfoBase;

public interface ExportLabels
{
	default public String getDisplayName()
	{
		return null;
	}

	default public StyledString getStyledDisplayName()
	{
		String displayName = getDisplayName();
		// A null display name gives an empty StyledString rather than null.
		return displayName == null ? new StyledString() : new StyledString(displayName);
	}

	default public String getTargetName()
	{
		return null;
	}

	default public String getDatabaseName()
	{
		return null;
	}

	default public String getCollectionName()
	{
		return null;
	}

	default public String getStyledDatabaseName()
	{
		return null;
	}

	default public String getStyledCollectionName()
	{
		return null;
	}

	default public String getConnectionLabel(OpenConnection connection)
	{
		// Uses only the database name. getFullPathLabel adds the collection, and getDatabaseLabel
		// and getFullLabel do the same from a ConnectionInfoBase.
		return OpenConnection.formatDatabase(connection, getDatabaseName());
	}

	default public String getFullPathLabel(OpenConnection connection)
	{
		return OpenConnection.formatCollection(connection, getDatabaseName(),
		                                    getCollectionName());
	}

	default public String getDatabaseLabel(ConnectionInfoBase connection)
	{
		return ConnectionInfoBase.formatDatabase(connection, getDatabaseName());
	}

	default public String getFullLabel(ConnectionInfoBase connection)
	{
		return ConnectionInfoBase.formatCollection(connection, getDatabaseName(),
		                                           getCollectionName());
	}

	default public String getAliasName()
	{
		return null;
	}

	public default boolean isDisabled()
	{
		return false;
	}

	public default StyledString getStyledDatabaseLabel()
	{
		// Passes the plain name with its styled variant to TextUtils. Both are null by default.
		return TextUtils.toStyledString(getDatabaseName(),
		                                getStyledDatabaseName());
	}

	public default StyledString getStyledCollectionLabel()
	{
		return TextUtils
				.toStyledString(getCollectionName(), getStyledCollectionName());
	}
}
