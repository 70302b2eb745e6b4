package app.task;

import org.eclipse.swt.graphics.Image;

/**
 * Label provider that takes each task's image from the given TaskTree.
 */
class TaskLabelProvider extends TaskLabelProviderBase {

  final TaskTree factory;

  TaskLabelProvider(final TaskTree factory) {
    this.factory = factory;
  }

  @Override
  public Image getImage(Object element) {
    // Every element must be an AbstractTask; any other type throws ClassCastException.
    final AbstractTask task = (AbstractTask) element;
    return factory.imageFor(task);
  }
}
