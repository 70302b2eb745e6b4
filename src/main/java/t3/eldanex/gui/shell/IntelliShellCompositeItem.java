/*
 * Tab context of kind 2 and type "IntelliShellComposite" that restores an IntelliShell tab from
 * stored context data. Its state is a ScriptEditor view bound to this context and the host tab,
 * and stored values also yield an optional color and a server description supplier.
 */
package t3.eldanex.gui.shell;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.connman.model.ReplicaSetMemberDescription;
import app.utils.connman.model.ServerDescription;
import app.utils.connman.model.ShardedServerDescription;
import app.utils.gui.ColorUtils;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.SwtUtils;
import t3.utils.tabs.AbstractTabContext;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class IntelliShellCompositeItem extends AbstractTabContext {

  public IntelliShellCompositeItem() {
    super();
  }

  public IntelliShellCompositeItem(Map contextData) {
    super(contextData);
  }

  @Override
  public int getKind() {
    return 2;
  }

  @Override
  public String getType() {
    return "IntelliShellComposite";
  }

  public ScriptEditor createView(TabContext host) {
    return new ScriptEditor(this, host);
  }

  /**
   * No stored "color" gives null; otherwise the provider looks the color up again on each call.
   */
  public ColorProvider getColorSupplier() {
    Integer value = (Integer) getValue("color");
    return value == null ? null : (() -> ColorUtils.getColor(SwtUtils.unbox(value)));
  }

  public Supplier getServerDescriptionSupplier() {
    String key = (String) getValue("serverDescription.class");
    String host = (String) getValue("serverDescription.host");
    Integer port = (Integer) getValue("serverDescription.port");

    // The stored class name picks the description type, with host and port captured now and a new
    // description built per call; no name gives null, and an unknown name throws
    // IllegalStateException.
    if (key == null) {
      return null;
    } else if (key.equals("DBReplicaMemberDescription")) {
      return (() -> new ReplicaSetMemberDescription(host, port));
    } else if (key.equals("DBShardedServerDescription")) {
      return (() -> new ShardedServerDescription(host, port));
    } else if (key.equals("DBServerDescription")) {
      return (() -> new ServerDescription(host, port));
    } else {
      throw new IllegalStateException();
    }
  }

  @Override
  public Stateful createState(TabContext host) {
    return createView(host);
  }
}
