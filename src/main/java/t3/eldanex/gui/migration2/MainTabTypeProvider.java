/*
 * Tab state whose type identifier is the fixed string MainTab.
 */
package t3.eldanex.gui.migration2;

import t3.utils.state.TabState;

class MainTabTypeProvider extends TabState {

  final MainTab host;

  MainTabTypeProvider(MainTab host) {
    this.host = host;

  }

  @Override
  public String getType() {
    return "MainTab";
  }
}
