package t3.eldanex.mongodb.query;

/**
 * The callbacks of the builder's query group: a change writes the filter.
 */
class HoverTrackListener extends QueryCallbacks {

  HoverTrackListener(VisualQueryBuilder owner) {
    super(owner);
  }

  @Override
  public void notifyChanged() {
    owner.notifyQueryListener();
  }
}
