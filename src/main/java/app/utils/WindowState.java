/*
 * Keeps the window's bounds as four plain ints plus the maximised flag, and registers an XStream
 * alias so the stored state is written under a short element name.
 */
package app.utils;

import org.eclipse.swt.graphics.Rectangle;

import com.thoughtworks.xstream.XStream;

/**
 * Where the main window was and whether it was maximised, as saved between runs.
 */
public class WindowState {

  private final int x;
  private final int y;
  private final int width;
  private final int height;
  private final boolean maximized;

  public WindowState(Rectangle bounds, boolean maximized) {
    this.x = bounds.x;
    this.y = bounds.y;
    this.width = bounds.width;
    this.height = bounds.height;
    this.maximized = maximized;
  }

  /**
   * Builds a new Rectangle on each call, so a caller changing it leaves the stored numbers alone.
   */
  public Rectangle getBounds() {
    return new Rectangle(x, y, width, height);
  }

  public boolean isMaximized() {
    return maximized;
  }

  public static void registerConverters(XStream stream) {
    stream.alias("WindowState", WindowState.class);
  }
}
