/*
 * Base for a settings page whose controls are built lazily and can be highlighted by a search
 * text. Subclasses build their UI in createControls, which getComposite calls only while composite
 * is null and the parent is not disposed. addEntry registers controls under lower-cased keywords,
 * and filter and clearFilter switch their highlights, redraw the affected parents and re-lay out
 * the page. Helpers build section separators, vertical divider lines and a "Requires restart"
 * bubble. save, cancel, validate and requiresRestart are neutral defaults for subclasses to
 * override.
 */
package t3.utils.gui.diagnostics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.license.profile.HighlightableControl;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class FilterablePanel {
    /**
     * Keys are lower-cased when added, so matching ignores case; several controls can share one
     * keyword, and removeEntry drops keys whose set becomes empty.
     */
    protected final Map<String, Set<HighlightableControl>> panelsByKeyword = new HashMap<>();
    public Composite composite = null;
    protected Composite parent = null;

    public FilterablePanel(Composite parent) {
        this.parent = parent;
    }

    protected abstract void createControls(Composite parent);

    /**
     * Returns null while nothing has been created and the parent is disposed; later calls try
     * again as long as composite stays null.
     */
    public Composite getComposite() {
        if (composite == null && !SwtUtils.isDisposed(parent)) {
            createControls(parent);
        }
        return composite;
    }

    public boolean isNotCreated() {
        return composite == null;
    }

    protected abstract void apply();

    /**
     * Resets all values to their defaults.
     */
    public abstract void resetToDefaults();

    /**
     * Highlights all entries whose keyword contains the filter text.
     *
     * @param filterText The text to be used for filtering.
     * @return true if there is at least one entry that matches the filter
     */
    public boolean filter(String filterText) {
        // Collects matched controls only to answer whether anything matched.
        Set<HighlightableControl> visible = new LinkedHashSet<>();
        Set<Control> invalidate = new HashSet<>();
        for (var e : panelsByKeyword.entrySet()) {
            // filterText must not be null. An empty text clears every highlight and adds nothing
            // to visible, so the method returns false. For keys "proxy host" and "timeout" and the
            // filter "Host", the lower-cased "host" matches only the first key, so its controls
            // are highlighted, those of "timeout" are cleared, and the result is true.
            if (filterText.isEmpty()) {
                // reset everything
                for (HighlightableControl control : e.getValue()) {
                    if (control.isHighlighted()) {
                        control.setHighlighted(false);
                        // Only the parents of controls whose state changed are collected; being a
                        // set, each parent is redrawn once.
                        invalidate.add(control.getControl().getParent());
                    }
                }
            } else if (e.getKey().contains(filterText.toLowerCase())) {
                // mark as hit
                for (HighlightableControl control : e.getValue()) {
                    if (!control.isHighlighted()) {
                        control.setHighlighted(true);
                        invalidate.add(control.getControl().getParent());
                    }
                }
                visible.addAll(e.getValue());
            } else {
                // 0 hits
                for (HighlightableControl control : e.getValue()) {
                    if (control.isHighlighted()) {
                        control.setHighlighted(false);
                        invalidate.add(control.getControl().getParent());
                    }
                }
            }
        }
        for (var c : invalidate) {
            c.redraw();
        }
        // May create the page's controls at this point if they do not exist yet; layout(true,
        // true) recomputes sizes for all descendants.
        var cmp = getComposite();
        if (!SwtUtils.isDisposed(cmp)) {
            cmp.layout(true, true);
        }
        return !visible.isEmpty();
    }

    /**
     *
     * @param entryProvider Supplies a pair of search keyword and control.
     */
    public void addEntry(Supplier<Pair<String, Control>> entryProvider) {
        // The supplier is called once; the keyword is lower-cased to match how filter compares.
        var e = entryProvider.get();
        var k = e.getKey().toLowerCase();
        var v = e.getValue();
        // The wrapper is built against getComposite(), so adding an entry creates the page's
        // controls if that has not happened yet.
        var hv = new HighlightableControl(v, getComposite());
        if (panelsByKeyword.containsKey(k)) {
            panelsByKeyword.get(k).add(hv);
        } else {
            var set = new HashSet<HighlightableControl>();
            set.add(hv);
            panelsByKeyword.put(k, set);
        }
    }

    /**
     *
     * @param entryProvider Supplies a pair of search keyword and control.
     */
    public void removeEntry(Supplier<Pair<String, Control>> entryProvider) {
        // Matches by equality of the wrapped control rather than by wrapper, and removes only the
        // first match; an emptied key is dropped so filter no longer visits it.
        var e = entryProvider.get();
        var k = e.getKey().toLowerCase();
        var v = e.getValue();
        if (panelsByKeyword.containsKey(k)) {
            var set = panelsByKeyword.get(k);
            var remove = set
                    .stream()
                    .filter(x -> x.getControl().equals(v))
                    .findFirst()
                    .orElse(null);
            if (remove != null) {
                set.remove(remove);
            }
            if (set.isEmpty()) {
                panelsByKeyword.remove(k);
            }
        }
    }

    protected boolean requiresRestart() {
        return false;
    }

    /**
     * The default reports no problem by returning null.
     */
    public MenuEntry validate() {
        return null;
    }

    protected void save() {

    }

    protected void cancel() {

    }

    /**
     * Adds a full-width row that holds a separator line.
     */
    protected void createSection(Composite parent) {
        var section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder
                .create()
                .spacing(5, 5)
                .build()
        );
        section.setLayoutData(GridDataBuilder
                .create()
                .grab(true, false)
                .build()
        );
        SwtUtils.addSeparator(section);
    }

    protected void createSeparator(Composite parent) {
        var sep = new Composite(parent, SWT.NONE);
        sep.setLayout(GridLayoutBuilder
                .create()
                .spacing(5, 5)
                .build()
        );
        sep.setLayoutData(GridDataBuilder
                .create()
                .grab(false, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );

        // Paints a one-pixel vertical line at the horizontal centre of the area, using the theme
        // colour "smooth-border" or, without it, the system gray.
        sep.addPaintListener(e -> {
            var box = sep.getClientArea();
            e.gc.setAntialias(SWT.ON);
            e.gc.setLineStyle(SWT.LINE_SOLID);
            e.gc.setLineWidth(1);
            e.gc.setForeground(Theme.colorOrDefault("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
            e.gc.drawLine(box.width / 2, box.y, box.width / 2, box.height);
        });
    }

    /**
     * Has the same effect as filter("") but returns nothing.
     */
    public void clearFilter() {
        Set<Control> invalidate = new HashSet<>();
        var it = panelsByKeyword.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            for (HighlightableControl control : e.getValue()) {
                if (control.isHighlighted()) {
                    control.setHighlighted(false);
                    invalidate.add(control.getControl().getParent());
                }
            }
        }
        for (var c : invalidate) {
            c.redraw();
        }
        var cmp = getComposite();
        if (!SwtUtils.isDisposed(cmp)) {
            cmp.layout(true, true);
        }
    }

    protected void createRestartNotice(Composite parent) {
        // The PanelComposite keeps a reference back to this panel.
        var bubbleCmp = new PanelComposite(this, parent, SWT.NONE);
        bubbleCmp.setLayout(GridLayoutBuilder
                .create()
                .spacing(5, 5)
                .build()
        );
        bubbleCmp.setLayoutData(GridDataBuilder
                .create()
                .grab(false, false)
                .align(SWT.CENTER, SWT.CENTER)
                .build()
        );

        var lbl = new Label(bubbleCmp, SWT.NONE);
        lbl.setLayoutData(GridDataBuilder
                .create()
                .align(SWT.CENTER, SWT.CENTER)
                .build()
        );
        // Shrinks the label font by 3 points on Mac and by 1 elsewhere, so a 12-point font becomes
        // 9 or 11. The new font is disposed with the parent. With no font data the label keeps its
        // own font.
        var fd = lbl.getFont().getFontData();
        if (fd.length > 0) {
            int h = fd[0].getHeight();
            if (Platform.isMac()) {
                h -= 3;
            } else {
                h -= 1;
            }
            var smallerFont = new Font(Display.getDefault(), fd[0].getName(), h, SWT.NONE);
            parent.addDisposeListener(x -> smallerFont.dispose());
            lbl.setFont(smallerFont);
        }
        lbl.setText("Requires restart");

        var bubbleBg = Theme.colorOrDefault("requires-restart-background", ColorUtils.rgb(225, 225, 225));
        var bubbleText = Theme.colorOrDefault("requires-restart-foreground", ColorUtils.rgb(36, 36, 36));

        // Draws a rounded rectangle 4 px wider on each side and 2 px taller on each side than the
        // label, so a 60 x 16 label gets a 68 x 20 bubble with 15 px corner arcs. The label uses
        // the same colours so it blends into the bubble.
        bubbleCmp.addPaintListener(e -> {
            var lblBounds = lbl.getBounds();
            e.gc.setAntialias(SWT.ON);
            e.gc.setBackground(bubbleBg);
            e.gc.setForeground(bubbleText);
            e.gc.setFont(lbl.getFont());
            e.gc.fillRoundRectangle(
                    lblBounds.x - 4, lblBounds.y - 2, lblBounds.width + 8, lblBounds.height + 4, 15, 15
            );
        });
        lbl.setBackground(bubbleBg);
        lbl.setForeground(bubbleText);
    }

}
