package t3.schema.analysis.dto;

/**
 * Saved form of the numeric type node, with its int, long, decimal and double parts.
 */
public class NumericSnapshot extends FieldSnapshot {
    public FieldSnapshot intChild;
    public FieldSnapshot longChild;
    public FieldSnapshot decimalChild;
    public FieldSnapshot numberChild;
}
