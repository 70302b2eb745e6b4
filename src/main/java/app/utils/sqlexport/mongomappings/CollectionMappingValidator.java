package app.utils.sqlexport.mongomappings;

class CollectionMappingValidator extends MappingValidator {
   final CollectionMapping owner2;

   CollectionMappingValidator(CollectionMapping owner2, CollectionMapping collection) {
      super(collection);
      this.owner2 = owner2;
   }

   @Override
   protected ScalarField validateExtra(FieldMapping parent, FieldMapping other) {
      return MappingValidator.OK;
   }
}
