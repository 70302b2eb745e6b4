package t3.schema.analysis.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved form of a document field: its name and kind, its ratios and its type nodes by type name.
 */
public class ChartLabelHost extends ArrayNodeDto {
    public String name;
    public Map<String, ArrayNodeDto> children = new LinkedHashMap<>();
    public double parentRatio;
    public double docRatio;
    public String kind;
}
