/*
 * Names a target collection by its connection, database and collection, kept as the first, second
 * and third values of a CollectionStats. The accessors cast those values back out. Equality and
 * hashing compare the connection's info with the two names, not the connection object itself.
 */
package t3.utils.export;

import java.util.Objects;

import app.utils.CollectionStats;
import app.utils.connman.OpenConnection;

/**
 * Wraps a CollectionStats whose first, second and third values are the connection, database and
 * collection.
 */
public final class CollectionExportTarget extends ValueHolder
{
	private CollectionExportTarget(CollectionStats value)
	{
		super(value);
	}

	public String getConnectionDisplayName()
	{
		return ((OpenConnection)((CollectionStats)this.value).first).getInfo().getDisplayName();
	}

	public OpenConnection getConnection()
	{
		return (OpenConnection)((CollectionStats)this.value).first;
	}

	public String getDatabaseName()
	{
		return (String)((CollectionStats)this.value).second;
	}

	public String getCollectionName()
	{
		return (String)((CollectionStats)this.value).third;
	}

	@Override
	public void appendTo(StringBuilder builder)
	{
		builder.append("Export to collection:\n\t");
		builder.append(toString());
		builder.append("\n");
	}

	/**
	 * For example, database "shop", collection "orders" and a connection shown as "local" give
	 * "shop.orders  @  local", with two spaces on each side of the @.
	 */
	@Override public String toString()
	{
		return String.format("%s.%s  @  %s",
		                     getDatabaseName(),
		                     getCollectionName(),
		                     getConnectionDisplayName());
	}

	public static CollectionExportTarget
	ofData(CollectionStats data)
	{
		return new CollectionExportTarget(data);
	}

	public static CollectionExportTarget
	of(OpenConnection connection, String database,
	   String collection)
	{
		return ofData(new CollectionStats(connection, database,
		                                          collection));
	}

	/**
	 * Hashes the same three parts that equals compares, so equal targets hash alike. Both methods
	 * call getInfo on the stored connection, so it must not be null.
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
