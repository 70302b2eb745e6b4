package app.utils.sqlexport.mongomappings;

class SharedKeyMapping extends MappingValidator {
   final CollectionMapping owner2;

   SharedKeyMapping(CollectionMapping owner2, CollectionMapping collection) {
      super(collection);
      this.owner2 = owner2;
   }

   @Override
   protected ScalarField validateExtra(FieldMapping parent, FieldMapping other) {
      return MappingValidator.OK;
   }
}
