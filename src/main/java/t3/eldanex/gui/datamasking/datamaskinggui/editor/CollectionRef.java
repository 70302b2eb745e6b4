package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingCollection;

/**
 * A collection picked for a data masking unit, as the source and target dialogs and the undo
 * history of the source and target changes keep it.
 */
public class CollectionRef extends MaskingCollection
{
    private CollectionRef(String schema, String name, UUID connectionId)
    {
        super(schema, name, connectionId);
    }

    public static CollectionRef of(UUID connectionId, String schema, String name)
    {
        return new CollectionRef(schema, name, connectionId);
    }
}
