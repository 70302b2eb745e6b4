package t3.schema.analysis.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Saved form of one node of the analysis tree: the fields every node writes. The concrete kind
 * (field, type, numeric type) is written with it, so a saved tree reads back into the same nodes.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@node")
@JsonSubTypes({
    @JsonSubTypes.Type(value = ChartLabelHost.class, name = "field"),
    @JsonSubTypes.Type(value = FieldSnapshot.class, name = "type"),
    @JsonSubTypes.Type(value = NumericSnapshot.class, name = "numeric")})
public class ArrayNodeDto {
    public String tag;
    public long visits;
    public long count;
    public double ratio;
}
