/*
 * Bridges a cell's column type to a ValueConverter. The cell's type visits this object, which
 * reads the cell with the matching getter and passes that value to the converter method of the
 * same kind. RowMapper builds one visitor per cell, so the target converter and the source column
 * type together select the conversion.
 */
package convert.veltavio;

import t3.veltavio.model.Cell;
import t3.veltavio.schema.ColumnTypeVisitor;

class FieldConverterVisitor implements ColumnTypeVisitor {
    final ValueConverter converter;
    final Cell value;
    final RowMapper mapper;

    FieldConverterVisitor(RowMapper mapper, ValueConverter converter, Cell value) {
        this.mapper = mapper;
        this.converter = converter;
        this.value = value;
    }

    @Override
    public Object visitString() {
        return converter.convertString(value.getString());
    }

    @Override
    public Object visitBoolean() {
        return converter.convertBoolean(value.getBoolean());
    }

    @Override
    public Object visitBytes() {
        return converter.convertBytes(value.getBytes());
    }

    @Override
    public Object visitTimestamp() {
        // Timestamps are the only read here that needs the mapper's context, which getDate takes
        // to build the Date.
        return converter.convertDate(value.getDate(mapper.context));
    }

    @Override
    public Object visitDouble() {
        return converter.convertDouble(value.getDouble());
    }

    @Override
    public Object visitInt32() {
        return converter.convertInteger(value.getInteger());
    }

    @Override
    public Object visitInt64() {
        return converter.convertLong(value.getLong());
    }

    @Override
    public Object visitJson() {
        return converter.convertJson(value.getJson());
    }

    @Override
    public Object visitDecimal() {
        return converter.convertDecimal(value.getDecimal());
    }
}
