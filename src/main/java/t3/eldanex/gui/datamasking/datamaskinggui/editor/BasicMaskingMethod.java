/*
 * Fixed set of simple masking methods, whose declaration order sets each constant's ordinal.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

public enum BasicMaskingMethod {
	NOT_MASKED,
	NULL_OUT,
	MASK_ENTIRE_STRING,
	NEGATE_BOOLEAN,
	EMPTY_ARRAY,
	SCRAMBLE_CHARACTERS,
	GENERATE_NEW_OBJECT_ID,
	REMOVE_FIELD,
	SHUFFLE
}
