/*
 * Accepts a field whose column name is written as the decimal form of its absolute value, so "3"
 * passes, while "-3", "03", "+3" and non-numbers yield INVALID_RESULT.
 */
package app.utils.sqlexport.mongomappings;

public class NumericNameValidator extends MappingValidator {
	public static final MappingCheckResult INVALID_RESULT = new MappingCheckResult();
	
	public NumericNameValidator(ArrayColumnsMapping mapping) {
		super(mapping);
	}

	@Override
	protected MappingCheckResult validateExtra(FieldMapping parent, FieldMapping next) {
		String val = next.getColumn().getName();
		
		try {
			int pos = Math.abs(Integer.parseInt(val));
			if (! val.equals(Integer.toString(pos)))
				return INVALID_RESULT;
		} catch (NumberFormatException e) {
			return INVALID_RESULT;
		}
		
		return OK;
	}

}
