/*
 * A view state of kind 1 and type DatabaseInfoBar, optionally built from a saved map; the peer it
 * creates for a tab context is a new DataSelectors bound to this state.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.viewstate.ViewState;

public class DatabaseInfoBar extends ViewState {
@Override
public int getViewKind() {
return 1;
}
public DatabaseInfoBar() {
}
public DatabaseInfoBar(Map data) {
super(data);
}
@Override
public String getType() {
return "DatabaseInfoBar";
}
public DataSelectors newPeer(TabContext context) {
return new DataSelectors(this,context);
}
@Override
public Stateful createPeer(TabContext context) {
return newPeer(context);
}
}
