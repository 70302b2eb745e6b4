/*
 * A validator tied to a collection mapping whose extra check accepts every pair of field mappings
 * by returning OK.
 */
package app.utils.sqlexport.mongomappings;

class CollectionMappingValidator extends MappingValidator {
   final CollectionMapping owner;

   CollectionMappingValidator(CollectionMapping owner, CollectionMapping collection) {
      super(collection);
      this.owner = owner;
   }

   @Override
   protected MappingCheckResult validateExtra(FieldMapping parent, FieldMapping other) {
      return MappingValidator.OK;
   }
}
