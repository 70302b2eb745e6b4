/*
 * SWT composite that shows one banner at a time from a stack of pending messages and shrinks to
 * zero height when the stack is empty. show posts a message to the UI thread. There queue drops a
 * rememberable message already dismissed at the same version, replaces any entry with the same id,
 * and pushes the message on top. refreshDisplay then draws the top entry or collapses the strip.
 * The close button and the "(don't show again)" text both pop the top message through dismiss, but
 * only the second one stores its id and version in preferences. Every compound read or change of
 * the deque is synchronized on the deque itself.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Strings;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.analytics.Analytics;
import t3.utils.connman.version.SemanticVersion;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.images.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public final class BannerStrip
  extends Composite
  implements SettingsRegistry
{
  /**
   * Used as a stack, newest first: push and pop work at the head, and peek gives the message on
   * screen.
   */
  private final Deque<BannerMessage> pending = new ConcurrentLinkedDeque<>();
  /**
   * Owned by the strip and released by the dispose listener added at the end of the constructor.
   */
  private final Cursor handCursor = new Cursor(Display.getDefault(), 21);

  
  final Label leadingLabel;

  
  final Label spacerLabel;

  
  final Link messageLink;

  
  final StyledText dismissForeverText;

  
  final ToolBar closeToolBar;

  
  final List<Consumer> listeners;

  public BannerStrip(Composite parent, int style) {
    this(parent, style, false);
  }

  
  /**
   * Three-column grid. The leading and spacer labels are 2-pixel rows spanning two columns above
   * and below the message row. The close toolbar takes one column across all three rows.
   */
  public BannerStrip(Composite parent, int style, boolean dismissable) {
    super(parent, style);
    GridLayoutBuilder w = GridLayoutBuilder.create().numColumns(3).extendedMargins(4, 0, 0, 0);
    setLayout(w.spacing(8, 0).build());
    this.listeners = new LinkedList<>();
    this.leadingLabel = new Label(this, 0);
    this.leadingLabel.setLayoutData(GridDataBuilder.create().hint(0, 2).span(2, 1).build());
    this.closeToolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(this);
    this.closeToolBar.setLayoutData(GridDataBuilder.create().span(1, 3).grab(false, false).align(16777224, 128).build());

    
    // The close button exists only when dismissable is false. The same flag is also passed to the
    // link listener.
    if (!dismissable) {
      ToolItem closeItem = new ToolItem(this.closeToolBar, 8);
      closeItem.setImage(ImageRegistry.getImage(IconName.ClosePanel));
      closeItem.addSelectionListener(new BannerCloseListener(this));
    } 
    this.messageLink = new Link(this, 64);
    this.messageLink.setLayoutData(GridDataBuilder.create().grab(true, true).align(1, 16777216).build());
    this.messageLink.addSelectionListener(new BannerLinkListener(this, dismissable));

    
    String str = "(don't show again)";
    // The dismiss text sits in a HintArea that fills the second column beside the message link.
    // Its background is matched to the panel here and to the severity colour later in render.
    HintArea panel = new HintArea(this, this);
    this.dismissForeverText = new StyledText((Composite)panel, 64);
    this.dismissForeverText.setText("(don't show again)");
    this.dismissForeverText.setBackground(panel.getBackground());
    this.dismissForeverText.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
    // Sets the hand cursor when this event fires, so the text looks clickable.
    this.dismissForeverText.addListener(6, event -> this.dismissForeverText.setCursor(this.handCursor));

    
    // Underlines the whole text, using a length taken from the same literal, so it reads as a
    // link.
    StyleRange range = new StyleRange();
    range.start = 0;
    range.length = "(don't show again)".length();
    range.underline = true;
    this.dismissForeverText.setStyleRange(range);

    
    this.dismissForeverText.setLayoutData(GridDataBuilder.create().grab(false, true).build());
    this.dismissForeverText.addMouseListener(new DismissMouseListener(this));
    this.spacerLabel = new Label(this, 0);
    this.spacerLabel.setLayoutData(GridDataBuilder.create().hint(0, 2).span(2, 1).build());
    // The zero height hint means the strip takes no space until a message is rendered.
    setLayoutData(GridDataBuilder.create().hint(0, 0).build());
    addDisposeListener(event -> {
          if (!this.handCursor.isDisposed())
            this.handCursor.dispose(); 
        });
  }

  
  /**
   * Returns the top of the stack, or null when it is empty. peek on a ConcurrentLinkedDeque needs
   * no lock.
   */
  final BannerMessage currentMessage() {
    return this.pending.peek();
  }

  /**
   * Collects all matching entries under the lock, then removes them. The redraw goes through
   * asyncExec, so the widget is only touched on the UI thread.
   */
  @Override
  public void remove(MessageId message) {
    synchronized (this.pending) {
      
      List<BannerMessage> filtered = (List<BannerMessage>)this.pending.stream().filter(b -> (b.getId() == message)).collect(Collectors.toList());
      this.pending.removeAll(filtered);
    } 
    SwtUtils.asyncExec(this::refreshDisplay);
  }

  @Override
  public boolean contains(MessageId id) {
    synchronized (this.pending) {
      return this.pending.stream().anyMatch(w -> (w.getId() == id));
    } 
  }

  
  /**
   * Pops the message on screen. When analyticsOnly is false, it stores that message's id and
   * version in the preference's banner versions and saves them. queue checks that map before
   * accepting a rememberable message. Analytics are logged by the two listeners, not here.
   */
  final void dismiss(boolean analyticsOnly) {
    synchronized (this.pending) {
      if (!this.pending.isEmpty()) {
        BannerMessage message = this.pending.pop();
        // The stored version keeps rememberable banners hidden until the version changes.
        if (!analyticsOnly) {
          AppPreferences.getInstance().getBannerVersions().put(message.getId(), message.getVersion());
          AppPreferences.getInstance().save();
        } 
      } 
    } 
    // Runs directly, not through asyncExec, so dismiss must be called on the UI thread, as both
    // listeners do.
    refreshDisplay();
  }

  
  /**
   * Returns early once the strip is disposed, because tasks posted with asyncExec can run after
   * disposal. The top message is read under the lock, but drawing happens outside it.
   */
  private void refreshDisplay() {
    if (isDisposed())
      return; 
    BannerMessage msg = null;
    synchronized (this.pending) {
      if (this.pending.isEmpty()) {
        msg = null;
      } else {
        msg = this.pending.peek();
      } 
    } 
    if (msg != null) {
      render(msg);
    } else {
      showEmpty();
    } 
  }

  
  /**
   * Example: a rememberable message with id X, dismissed for good at version V, is dropped while
   * new messages still carry V, and shows again once the version differs. A new message replaces
   * any queued message with the same id and moves to the top. The shown event is logged only when
   * nothing was replaced, so showing an id again does not log twice.
   */
  private void queue(BannerMessage message) {
    if (message.isRememberable()) {
      SemanticVersion previous = (SemanticVersion)AppPreferences.getInstance().getBannerVersions().get(message.getId());
      if (previous != null && message.getVersion().isSameAs(previous)) {
        return;
      }
    } 
    
    synchronized (this.pending) {
      if (!this.pending.removeIf(msg -> msg.getId().equals(message.getId()))) {
        Analytics.INSTANCE.logInAppBannerShown(message.getId().toString(), message.getMessage());
      }
      this.pending.push(message);
    } 
    refreshDisplay();
  }

  
  /**
   * Redraw is switched off while colours, text and layout change, and the finally block switches
   * it back on even if layout throws. Each severity has a base RGB, and the theme's colour shift
   * is subtracted from every channel. INFO falls to the default branch.
   */
  private void render(BannerMessage message) {
    setRedraw(false);
    try {
      int transparency = ThemeSettings.CURRENT.getColorShift();
      switch (message.getSeverity()) {
        case HINT:
          setBackground(ColorUtils.getColor(new RGB((240 - transparency), (220 - transparency), (180 - transparency))));
          break;
        case WARNING:
          setBackground(ColorUtils.getColor(new RGB((193 - transparency), (228 - transparency), (255 - transparency))));
          break;
        case ERROR:
          setBackground(ColorUtils.getColor(new RGB((255 - transparency), (191 - transparency), (191 - transparency))));
          break;
        default:
          setBackground(ColorUtils.getColor(new RGB((190 - transparency), (240 - transparency), (190 - transparency))));
          break;
      } 
      
      this.messageLink.setText(message.getMessage());
      this.spacerLabel.setBackground(getBackground());
      this.messageLink.setForeground(getDisplay().getSystemColor(2));
      this.messageLink.setBackground(getBackground());
      this.dismissForeverText.setBackground(getBackground());
      this.leadingLabel.setBackground(getBackground());
      this.closeToolBar.setBackground(getBackground());
      // Setting exclude as well as hiding the text stops it from reserving grid space for messages
      // that are not rememberable.
      if (message.isRememberable()) {
        this.dismissForeverText.setVisible(true);
        ((GridData)this.dismissForeverText.getLayoutData()).exclude = false;
      } else {
        this.dismissForeverText.setVisible(false);
        ((GridData)this.dismissForeverText.getLayoutData()).exclude = true;
      } 
      
      // A height hint of -1 gives the strip its natural height, undoing the zero hint of the empty
      // state.
      setLayoutData(GridDataBuilder.create().hint(0, -1).build());
      layout();
      // The parent must lay out again too, because the strip's own height has changed.
      getParent().layout();
      this.messageLink.redraw();
    } finally {
      setRedraw(true);
    } 
  }

  
  /**
   * Clears the text and collapses the strip to zero height. Colours and the dismiss text's
   * visibility keep their last state until the next render.
   */
  private void showEmpty() {
    setRedraw(false);
    try {
      this.messageLink.setText("");
      setLayoutData(GridDataBuilder.create().hint(0, 0).build());
      getParent().layout();
    } finally {
      setRedraw(true);
    } 
  }

  /**
   * Null or empty text is ignored, and a null message throws. Queuing happens later on the UI
   * thread, so contains may not find the message straight after this call returns.
   */
  @Override
  public void show(BannerMessage message) {
    if (!Strings.isNullOrEmpty(message.getMessage()))
      SwtUtils.asyncExec(this, () -> queue(message)); 
  }

  @Override
  public void addListener(Consumer listener) {
    this.listeners.add(listener);
  }

  @Override
  public void removeListener(Consumer listener) {
    this.listeners.remove(listener);
  }

  /**
   * Lays out every descendant with changed set, so cached sizes are computed again.
   */
  @Override
  public void refresh() {
    super.layout(true, true);
  }
}
