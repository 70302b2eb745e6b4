package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.export.ContentPiece;

/**
 * A collection of a data masking unit: its database (schema), its name and the connection it
 * lives on.
 */
public class MaskingCollection implements ContentPiece
{
    private final String schema;
    private final String name;
    private final UUID connectionId;

    public MaskingCollection(String schema, String name, UUID connectionId)
    {
        this.schema = schema;
        this.name = name;
        this.connectionId = connectionId;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String getDatabaseName()
    {
        return schema;
    }

    @Override
    public String getCollectionName()
    {
        return name;
    }

    public UUID getConnectionId()
    {
        return connectionId;
    }

    /**
     * "database.collection", as the log and the unit's title show it.
     */
    @Override
    public String getDisplayName()
    {
        return schema + "." + name;
    }

    /**
     * The collection as the unit's source and target panels describe it: "database.collection",
     * or empty while the database or the collection is not named.
     */
    public StyledString isValid()
    {
        boolean named = schema != null && !schema.isBlank() && name != null && !name.isBlank();
        return new StyledString(named ? getDisplayName() : "");
    }
}
