package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Resource;

/**
 * DisposeListener that will dispose a resource when its parent widget is
 * disposed.
 */
class ResourceDisposeListener implements DisposeListener {

    final Resource resource;

    ResourceDisposeListener(Resource resource) {
        this.resource = resource;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        // Ties the resource's lifetime to the widget this listener is added to.
        ProfilerToggle.dispose(this.resource);
    }
}
