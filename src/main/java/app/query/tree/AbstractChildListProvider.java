/*
 * Base tree content provider keeping one synchronized item list; getItems returns that live list,
 * not a copy.
 */
package app.query.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class AbstractChildListProvider implements ITreeContentProvider {

    protected final List items = Collections.synchronizedList(new ArrayList());

    public List getItems() {
        return items;
    }
}
