package app.utils.sqlexport.mongomappings;

import java.util.Map;

import app.utils.sqlexport.schema.SchemaField;

/**
 * Maps the elements of an array into a flat list of columns. Each column
 * represents an index of the array.
 */
public class ArrayColumnsMapping extends TableMapping {

    /**
     * Creates a new group for list field mapped to a group of columns.
     * 
     * @param column
     *            is the internal field that represents an array.
     */
    public ArrayColumnsMapping(SchemaField column) {
        super(column);
    }

    public ArrayColumnsMapping(ArrayColumnsMapping other) {
        super(other);
    }

    @Override
    public ArrayColumnsMapping copy() {
        return new ArrayColumnsMapping(this);
    }

    @Override
    protected String uniqueName(String prefix) {
        // The next name is one more than the largest numeric child name. Non-numeric names are
        // ignored, and so is the prefix. Children "0", "2" and "x" give "3"; no numeric children
        // give "1".
        int maxIndex = 0;
        for (FieldMapping item : getChildren()) {
            String name = item.getColumn().getName();
            try {
                int index = Integer.parseInt(name);
                maxIndex = Math.max(index, maxIndex);
            } catch (NumberFormatException e) {
                continue;
            }
        }
        return Integer.toString(maxIndex + 1);
    }

    @Override
    public boolean canMoveUp(FieldMapping element) {
        // Order follows the index names, so children cannot be moved by hand.
        return false;
    }

    @Override
    public boolean canMoveDown(FieldMapping element) {
        return false;
    }

    @Override
    protected boolean addChildAfter(FieldMapping item, FieldMapping after) {
        // The caller's position is ignored. The item goes after the child chosen from its numeric
        // name.
        after = findPreviousElement(item);
        return super.addChildAfter(item, after);
    }

    /**
     * Returns the last child, in current order, whose numeric name is below the item's. With
     * children "1" and "3", item "2" goes after "1". Returns null when nothing is smaller.
     */
    private FieldMapping findPreviousElement(FieldMapping item) {
        FieldMapping lastChild = null;
        String itemName = item.getColumn().getName();

        try {
            // if item does not represent an array index, it will be put into
            // first position
            int index = Integer.parseInt(itemName);

            for (FieldMapping child : getChildren()) {
                String name = child.getColumn().getName();
                try {
                    int childIndex = Integer.parseInt(name);
                    if (childIndex < index) {
                        // this child's index is smaller
                        lastChild = child;
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (NumberFormatException e) {
        }

        return lastChild;
    }

    @Override
    public MappingValidator getValidator() {
        return new NumericNameValidator(this);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS.name());
        return map;
    }

    public static ArrayColumnsMapping load(FieldMappingGroup fieldParent,
            Map map)
    {
        SchemaField column = FieldMapping.columnFromMap(fieldParent, map);
        ArrayColumnsMapping instance = new ArrayColumnsMapping(column);
        // The group is set before loadFromMap, so loading can reach the parent.
        instance.setParentGroup(fieldParent);
        instance.loadFromMap(map);
        return instance;
    }
}
