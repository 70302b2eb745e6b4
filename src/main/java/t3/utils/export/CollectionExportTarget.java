package t3.utils.export;

import java.util.Objects;

import app.utils.AppContext;
import app.utils.connman.Connection3;

/**
 * Wraps an AppContext whose first, second and third values are the connection, database and
 * collection.
 */
public final class CollectionExportTarget extends ValueHolder
{
	private CollectionExportTarget(AppContext value)
	{
		super(value);
	}

	public String getConnectionDisplayName()
	{
		return ((Connection3)((AppContext)this.value).first).getInfo().toDisplayString(true);
	}

	public Connection3 getConnection()
	{
		return (Connection3)((AppContext)this.value).first;
	}

	public String getDatabaseName()
	{
		return (String)((AppContext)this.value).second;
	}

	public String getCollectionName()
	{
		return (String)((AppContext)this.value).third;
	}

	@Override
	public void appendTo(StringBuilder builder)
	{
		builder.append("Export to collection:\n\t");
		builder.append(toString());
		builder.append("\n");
	}

	@Override public String toString()
	{
		// For example, database "shop" and collection "orders" print as "shop.orders  @  "
		// followed by the connection display string.
		return String.format("%s.%s  @  %s",
		                     getDatabaseName(),
		                     getCollectionName(),
		                     getConnectionDisplayName());
	}

	public static CollectionExportTarget
	ofData(AppContext data)
	{
		return new CollectionExportTarget(data);
	}

	public static CollectionExportTarget
	of(Connection3 connection, String database,
	   String collection)
	{
		return ofData(new AppContext(connection, database,
		                                          collection));
	}

	/**
	 * Compares connection info rather than the connection object. Two connections with equal info
	 * and the same names are equal. hashCode and equals must keep using the same fields.
	 */
	@Override public int hashCode()
	{
		return Objects.hash(getConnection().getInfo(), getDatabaseName(),
		                    getCollectionName());
	}

	@Override public boolean equals(Object obj)
	{
		return obj instanceof CollectionExportTarget &&
				Objects.equals(getConnection().getInfo(),
				               ((CollectionExportTarget)obj).getConnection()
				                                            .getInfo()) &&
				Objects
						.equals(getDatabaseName(),
						        ((CollectionExportTarget)obj).getDatabaseName()) &&
				Objects
						.equals(getCollectionName(),
						        ((CollectionExportTarget)obj).getCollectionName());
	}
}
