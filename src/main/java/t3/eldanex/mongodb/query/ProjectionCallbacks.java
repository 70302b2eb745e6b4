package t3.eldanex.mongodb.query;

/**
 * The callbacks of the builder's projection: a change writes the projection.
 */
class ProjectionCallbacks extends QueryCallbacks {

  ProjectionCallbacks(VisualQueryBuilder owner) {
    super(owner);
  }

  @Override
  public void notifyChanged() {
    owner.notifyProjectionListener();
  }
}
