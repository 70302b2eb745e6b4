package t3.schema.analysis.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved form of a type node: the type name, its share of the field, the saved statistics and,
 * for object and array nodes, the fields below it.
 */
public class FieldSnapshot extends ArrayNodeDto {
    public String type;
    public double ratio2;
    public List<Object> children = new ArrayList<>();
    public List<ChartLabelHost> fields = new ArrayList<>();
}
