package t3.eldanex.mongodb.query;

/**
 * The callbacks of the builder's query group: a change writes the filter and enables Run while
 * no value is invalid.
 */
class QueryGroupCallbacks extends QueryCallbacks {

  QueryGroupCallbacks(VisualQueryBuilder owner) {
    super(owner);
  }

  @Override
  public void notifyChanged() {
    owner.notifyQueryListener();
    // no group yet while the root group is built: its first change comes before the builder keeps it
    if (owner.queryGroup != null) {
      owner.queryGroup.updateRunButton();
    }
  }
}
