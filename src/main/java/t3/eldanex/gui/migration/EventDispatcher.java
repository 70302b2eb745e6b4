/*
 * Synchronous broadcaster: each event is passed to listeners in registration order on the calling
 * thread, a listener added twice is called twice, and removal drops only the first equal entry.
 */
package t3.eldanex.gui.migration;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public class EventDispatcher {
  private List listeners;

  public EventDispatcher() {
    this.listeners = new LinkedList();
  }

  public void dispatch(Enum event) {
    listeners.forEach(list -> ((Consumer) list).accept(event));
  }

  public void addListener(Consumer listener) {
    listeners.add(listener);
  }

  public void removeListener(Consumer listener) {
    listeners.remove(listener);
  }
}
