/*
 * Abstract base for a titled section panel: the constructor builds a fixed widget tree (outer
 * grid, wrapper, header bar with a bordered title row and a bordered toolbar row), then calls the
 * subclass hooks initLayout and initControls. Because getTitle and both hooks run from this
 * superclass constructor, subclass fields set by their own initialisers or constructors are not
 * yet assigned when the hooks execute. Subclass content goes into getCustomArea, which is created
 * inside the wrapper on first request.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.AppWindow;
import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public abstract class SectionComposite extends Composite {
  private Composite wrapper; // Holds the header bar; the custom area is placed here too.
  private Composite customArea; // Created lazily by getCustomArea().
  protected AppWindow appWindow;
  /**
   * This class only stores and hands out this array through the accessors; it never reads it
   * itself.
   */
  int[] areaCache;

  final Composite headerBar; // Holds the title bar and the toolbar bar.
  final Composite titleBar;
  final Composite toolbarBar;
  final Label titleLabel;
  final ToolBar toolBar;

  protected StackLayout contentLayout;

  SectionComposite(Composite parent, int style, AppWindow window) {
    super(parent, style);
    this.appWindow = window;
    setLayout(GridLayoutBuilder.create().margins(5, 0).build());
    setLayoutData(GridDataBuilder.create().grab(true, true).build());

    wrapper = new Composite(this, SWT.NONE);
    wrapper.setLayout(GridLayoutBuilder.create().margins(5, 0).build());
    wrapper.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    headerBar = new Composite(wrapper, SWT.NONE);
    headerBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    headerBar.setLayout(GridLayoutBuilder.create().build());

    titleBar = new Composite(headerBar, SWT.NONE);
    titleBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // On Linux the second spacing value is 8 instead of 5 and the first padding value is 5 instead
    // of 0.
    titleBar.setLayout(GridLayoutBuilder.create().spacing(8, Platform.isLinux() ? 8 : 5).padding(Platform.isLinux() ? 5 : 0, 0, 5, 5).build());
    // The border colour is looked up from the theme on every paint, falling back to system gray,
    // so a theme change shows on the next repaint.
    titleBar.addPaintListener(e -> SwtUtils.drawSmoothBorder(e.gc, titleBar, Theme.getValue("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, false));

    titleLabel = new Label(titleBar, SWT.NONE);
    titleLabel.setText(this.getTitle());
    // Copies the header bar's background so the label does not paint a different default
    // background over it.
    titleLabel.setBackground(headerBar.getBackground());
    titleLabel.setLayoutData(GridDataBuilder.createLabel().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    toolbarBar = new Composite(headerBar, SWT.NONE);
    toolbarBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    toolbarBar.setLayout(GridLayoutBuilder.create().margins(8, 0).padding(8, 0, 0, Platform.isLinux() ? 2 : 5).build());
    toolbarBar.addPaintListener(e -> SwtUtils.drawSmoothBorder(e.gc, toolbarBar, Theme.getValue("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, true, false, false));

    toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarBar);
    toolBar.setBackground(toolbarBar.getBackground());

    // The hooks run last so the header widgets, including toolBar, already exist when subclasses
    // add items or controls.
    initLayout();
    initControls();
  }

  public abstract String getTitle();

  public abstract void initLayout();

  public abstract void initControls();

  /**
   * Created as a child of the wrapper after the header bar, so it sits below the header in the
   * wrapper's grid; later calls return the same instance.
   */
  public Composite getCustomArea() {
    if (customArea == null) {
      customArea = new Composite(wrapper, SWT.NONE);
      customArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    return customArea;
  }

  public Composite getWrapper() {
    return wrapper;
  }

  public Composite getTitleBar() {
    return titleBar;
  }

  public Composite getToolbarBar() {
    return toolbarBar;
  }

  public int[] getAreaCache() {
    return areaCache;
  }

  public void setAreaCache(int[] areaCache) {
    this.areaCache = areaCache;
  }

  /**
   * Reads the current client area, so the result depends on when the header was last laid out.
   */
  int getHeaderHeight() {
    return headerBar.getClientArea().height;
  }

  /**
   * Sets toolbar item spacing to 10 on non-Linux platforms and 6 on Linux; the constructor does
   * not call this.
   */
  public void layoutToolBar() {
    SwtUtils.setSpacing(toolBar, !Platform.isLinux() ? 10 : 6, false);
  }
}
