package app.task;

import org.eclipse.swt.graphics.Image;

/**
 * Label provider that takes each task's image from the given TreeSelectorWidget.
 */
class TaskLabelProvider extends TaskLabelProviderBase {

  final TreeSelectorWidget factory;

  TaskLabelProvider(final TreeSelectorWidget factory) {
    this.factory = factory;
  }

  @Override
  public Image getImage(Object element) {
    // Every element must be an AbstractTask; any other type throws ClassCastException.
    final AbstractTask task = (AbstractTask) element;
    return factory.imageFor(task);
  }
}
