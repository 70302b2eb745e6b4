/*
 * Control listener that asks the visual query builder to resize its content each time the watched
 * control is resized.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeListener extends ControlAdapter {
    final VisualQueryBuilder owner;

    ResizeListener(VisualQueryBuilder owner) {
        this.owner = owner;
    }
    
    public void controlResized(ControlEvent e) {
        owner.resizeContent();
    }
}
