/*
 * Tab context of kind 1 and type "ShellTerminal" that restores its tab from stored context data;
 * creating its state builds a TrialAction view bound to this context and the host tab.
 */
package t3.eldanex.gui.shell;

import java.util.Map;

import t3.utils.tabs.AbstractTabContext;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class ShellTerminalItem extends AbstractTabContext {

  public ShellTerminalItem() {
    super();
  }

  public ShellTerminalItem(Map contextData) {
    super(contextData);
  }

  @Override
  public int getKind() {
    return 1;
  }

  @Override
  public String getType() {
    return "ShellTerminal";
  }

  public TrialAction createView(TabContext host) {
    return new TrialAction(this, host);
  }

  @Override
  public Stateful createState(TabContext host) {
    return createView(host);
  }
}
