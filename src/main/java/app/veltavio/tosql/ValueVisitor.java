/*
 * Callback interface with one method per value kind; each method receives the value and returns an
 * untyped result chosen by the implementation.
 */
package app.veltavio.tosql;

import java.util.Date;

public interface ValueVisitor {
	
	Object visitString(String value);

	Object visitBoolean(Boolean value);
	
	Object visitBinary(byte[] bytes);

	Object visitBytes(byte[] bytes);
	
	Object visitDate(Date date);
	
	Object visitDouble(Double value);
	
	Object visitInt32(Integer value);
	
	Object visitText(String value);

	Object visitInt64(Long longValue);
}
