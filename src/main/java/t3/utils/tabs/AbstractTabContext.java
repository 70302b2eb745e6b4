package t3.utils.tabs;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The saved state of a shell tab (a shell terminal or an IntelliShell), and the factory that
 * rebuilds the tab from it.
 */
public abstract class AbstractTabContext extends TabState {

  protected AbstractTabContext() {
    super();
  }

  protected AbstractTabContext(Map contextData) {
    super(contextData);
  }

  /**
   * The kind of shell tab, as each subclass numbers it.
   */
  public abstract int getKind();

  /**
   * The saved value of the key; null when none was saved.
   */
  public Object getValue(String key) {
    return get(key);
  }

  /**
   * Builds the tab this state describes.
   */
  public abstract Stateful createState(TabContext host);
}
