package t3.eldanex.mongodb.query;

/**
 * The callbacks of the builder's sort: a change writes the sort.
 */
class SortCallbacks extends QueryCallbacks {

  SortCallbacks(VisualQueryBuilder owner) {
    super(owner);
  }

  @Override
  public void notifyChanged() {
    owner.notifySortListener();
  }
}
