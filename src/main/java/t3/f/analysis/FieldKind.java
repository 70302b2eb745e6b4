/*
 * Separates ordinary fields from array element summaries and single array elements.
 */
package t3.f.analysis;

enum FieldKind {
    DOC_FIELD,
    ARRAY_ELEMENTS_SUMMARY,
    ARRAY_ELEMENT,
}
