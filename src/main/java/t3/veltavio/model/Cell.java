package t3.veltavio.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import t3.veltavio.jdbc.MappingContext;
import t3.veltavio.schema.ColumnType;

/**
 * One cell of a row read from SQL: the value as read and the type of its column. The getters give
 * the value in the Java type of that column type; a SQL NULL gives null.
 */
public class Cell {

    private final ColumnType columnType;
    private final Object value;

    public Cell(ColumnType columnType, Object value) {
        this.columnType = columnType;
        this.value = value;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A SQL NULL is not converted; the null strategy of the conversion options decides its field.
     */
    public boolean isNull() {
        return value == null;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean() {
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return (Boolean) value;
    }

    public byte[] getBytes() {
        return (byte[]) value;
    }

    public Date getDate(MappingContext context) {
        return value == null ? null : context.toDate((Timestamp) value);
    }

    public Double getDouble() {
        return value == null ? null : ((Number) value).doubleValue();
    }

    public Integer getInteger() {
        return value == null ? null : ((Number) value).intValue();
    }

    public Long getLong() {
        return value == null ? null : ((Number) value).longValue();
    }

    public JsonElement getJson() {
        return value == null ? null : JsonParser.parseString(value.toString());
    }

    public BigDecimal getDecimal() {
        return (BigDecimal) value;
    }
}
