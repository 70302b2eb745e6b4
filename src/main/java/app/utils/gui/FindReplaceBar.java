/*
 * Implements a find-and-replace strip that searches a ToolPanel's items, steps through the matches
 * and replaces their labels. The constructor only sets the mode flags, a collapsed layout and the
 * shortcut table; the child widgets are built lazily by the first showOrHide call, which creates
 * the find row and, unless compact, the replace row. Buttons, shortcuts and typing all lead to
 * performSearch. Between calls, currentMatch, matchCount and searchFromStart decide whether the
 * panel re-runs the search or the bar just moves within the existing matches. Keys in either text
 * field are first offered to the shortcut table, which runs the find, replace and open commands.
 */
package app.utils.gui;

import static org.eclipse.swt.SWT.CENTER;
import static org.eclipse.swt.SWT.FILL;
import static org.eclipse.swt.SWT.LEFT;
import static org.eclipse.swt.SWT.RIGHT;
import static org.eclipse.swt.events.KeyListener.keyPressedAdapter;
import static t3.utils.fields.CommandId.FIND_REPLACE_FIND_NEXT;
import static t3.utils.fields.CommandId.FIND_REPLACE_FIND_PREVIOUS;
import static t3.utils.fields.CommandId.FIND_REPLACE_OPEN_FIND;
import static t3.utils.fields.CommandId.FIND_REPLACE_OPEN_REPLACE;
import static t3.utils.fields.ShortcutBinder.applyAccelerator;
import static t3.utils.gui.images.Icons.getImage;
import static t3.utils.widgets.GridDataBuilder.create;
import static t3.utils.widgets.GridDataBuilder.createEmpty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutTable;
import t3.utils.gui.images.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * An instance displays an input field for find, next, previous, etc., and an 
 * optional field for replace.
 * <p>
 * It provides keyboard shortcut functionality&mdash;see shortcut methods below. 
 * <p>
 * The dialog's layout is handled internally and has the following visual form:
 * <pre>
 * ┌────────────────────────────────────┐ 
 * │ Find input                         │
 * └────────────────────────────────────┘
 * 
 * ┌────────────────────────────────────┐ 
 * │ Replace input                      │
 * └────────────────────────────────────┘
 * </pre>
 * where the replace input row is followed by the 'Replace' and 'Replace all' buttons.
 */
public class FindReplaceBar extends Composite {
    protected static final int DEFAULT_COLUMNS = 3;
 
    /**
     * Built once in the constructor, before any widget exists; its conditions are evaluated only
     * when a key is dispatched.
     */
    private t3.utils.fields.ShortcutTable shortcutTable;
    
    /* fields defined on creation */
    ToolPanel toolPanel;

    Text findText;
    private GridData gridData;
    protected ToolBar findToolBar;
    private Label statusLabel;
    private Composite findRow;

    /* fields defined in createReplaceRow */
    Text replaceText;
    private Composite replaceRow;
    private Button replaceButton;
    private Button replaceAllButton;

    /**
     * Zero-based index of the highlighted match within the last search's results; it stays below
     * matchCount while matchCount is positive.
     */
    private int currentMatch = 0;
    /**
     * Number of matches returned by the last full search; zero forces the next performSearch to
     * search again from the start.
     */
    private int matchCount = 0;
    /**
     * When true, the next performSearch asks the panel for a fresh search instead of stepping
     * within the current matches.
     */
    private boolean searchFromStart = true;
    Button matchCaseButton;
    
    /* Dialog modes */
    private final boolean showStatus;
    private final boolean showNavigation;
    private final boolean allowReplaceRow;
    private final boolean compact;
    protected ToolBar closeToolBar;
    protected Label matchInfoLabel;
    protected ToolBar navToolBar;
    protected Composite navGroup;
    protected Composite findGroup;
    /**
     * Captured right after findText is created, so applyTheme can fall back to the platform
     * colours when the theme has no value.
     */
    private Color defaultFindBackground;
    private Color defaultFindForeground;
    /**
     * Remembered so that createFindRow can apply it to widgets that did not exist yet when
     * setBackground was called.
     */
    private Color background;
    
    public FindReplaceBar(Composite parent, int style, ToolPanel toolPanel) {
        this(parent, style, toolPanel, true, true, true, false);
    }
    
    public FindReplaceBar(
            Composite parent,
            int style,
            ToolPanel toolPanel,
            boolean showStatus,
            boolean showNavigation,
            boolean allowReplaceRow, 
            boolean compact) {

        super(parent, style);
        this.toolPanel = toolPanel;

        this.showStatus = showStatus;
        this.showNavigation = showNavigation;
        this.allowReplaceRow = allowReplaceRow;
        this.compact = compact;

        // A zero height hint plus setVisible(false) keeps the bar collapsed until showOrHide sets
        // the hint back to SWT.DEFAULT.
        this.gridData = create().grab(true, false)
                .align(FILL, CENTER).hint(SWT.DEFAULT, 0).build();
        setLayoutData(gridData);
        setMargins(0, 0, 0, 0);
        setVisible(false);
        
        shortcutTable = createShortcutTable();
    }

    public void setMargins(int top, int right, int bottom, int left) {
        // Three columns: the find group spans two and the nav group takes one; the replace row
        // follows the same split, with findRow spanning two and the button composite taking one.
        setLayout(GridLayoutBuilder.builder().numColumns(3).margin(0, 0)
                .margins(top, right, bottom, left).build());
    }

    @Override
    public void setForeground(Color color) {
    	super.setForeground(color);
    	SwtUtils.applyForeground(findGroup, color);
    	SwtUtils.applyForeground(statusLabel, color);
    	SwtUtils.applyForeground(navGroup, color);
    	SwtUtils.applyForeground(findToolBar, color);
    	SwtUtils.applyForeground(navToolBar, color);
    	SwtUtils.applyForeground(matchInfoLabel, color);
    	SwtUtils.applyForeground(closeToolBar, color);
    }
    
    @Override
    public void setBackground(Color background) {
    	// Stored before being passed to the children so that widgets built later by createFindRow
    	// receive the same colour.
    	this.background = background;
    	super.setBackground(background);
    	SwtUtils.applyBackground(findGroup, background);
    	SwtUtils.applyBackground(statusLabel, background);
    	SwtUtils.applyBackground(navGroup, background);
    	SwtUtils.applyBackground(findToolBar, background);
    	SwtUtils.applyBackground(navToolBar, background);
    	SwtUtils.applyBackground(matchInfoLabel, background);
    	SwtUtils.applyBackground(closeToolBar, background);

    }
    
    private void createFindRow() {
        // Nav column count equals the widgets added below: with navigation, four (two toolbars,
        // the match-case box and the info label) plus the close toolbar when not compact, giving
        // 5, or 4 when compact. Without navigation, only the close toolbar is added, so the count
        // is 1, or 0 when compact.
        int navColumns = showNavigation ? 5 : 1;
        navColumns = (compact) ? navColumns-1 : navColumns;

        this.findGroup = new Composite(this, SWT.NONE);
        findGroup.setLayout(PopupShells.createZeroMarginLayout(showStatus ? 2 : 1));

        // With no nav group (navColumns 0), the find group spans all three columns; otherwise it
        // spans two and leaves the third to navGroup.
        findGroup.setLayoutData(create().align(FILL, CENTER).span(navColumns == 0 ? 3 : 2, 1).grab(true, false).build());

        findText = new Text(findGroup, SWT.SEARCH | SWT.ICON_SEARCH);
        findText.setLayoutData(create()
        		.align(FILL, CENTER).grab(true, false)
                .build());
        // A key that the shortcut table handles is consumed by clearing doit, so the text field
        // does not also insert it.
        findText.addKeyListener(keyPressedAdapter(e -> {
            if (e.doit)         
                e.doit = !matchesKeyShortcut(e.keyCode, e.stateMask);
        }));
        // Cancelling traversal for bound keys makes SWT deliver them to the key listener above
        // instead of moving focus.
        findText.addTraverseListener(
        		e -> {
        			if (e.doit)
        				e.doit = !matchesTraverseShortcut(e.keyCode, e.stateMask);
        		});
        findText.addModifyListener(new DelayedSearchListener(this));

        /* Traverse: escape hides the bar (unless compact), return is consumed */  
        findText.addTraverseListener(e -> {
            // resetSearch after hiding makes the next show or search recompute the matches rather
            // than step from a stale index.
            if (e.detail == SWT.TRAVERSE_ESCAPE && !compact) {
                hideBar();
                resetSearch();
                e.doit = false; // cancel event
                
            } else if (e.detail == SWT.TRAVERSE_RETURN) {
                e.doit = false;
                
            }
        });

        // Read before applyTheme or any no-match colour is set, so they hold the widget's original
        // colours.
        defaultFindBackground = findText.getBackground();
        defaultFindForeground = findText.getForeground();

        if (showStatus) {
            statusLabel = new Label(findGroup, SWT.NONE);
        }
        
        // navColumns is 0 only for a compact bar without navigation; in that case no nav group is
        // created and navGroup stays null.
        if (navColumns != 0) {
	        // Add find toolbar
            navGroup = new Composite(this, SWT.NONE);
            navGroup.setLayout(PopupShells.createZeroMarginLayout(navColumns));
            navGroup.setLayoutData(create().align(FILL, FILL).grab(false, false).build());

            if (showNavigation) {
	            findToolBar = WidgetFactory2.TOOLBAR.createToolBar(navGroup);
	            findToolBar.setLayoutData(create().align(LEFT, CENTER).grab(false, false).build());
	            ToolItem findPreviousButton = new ToolItem(findToolBar, SWT.PUSH);
	            findPreviousButton.setImage(getImage(IconName.MoveUp));
	            ShortcutBinder.setTooltipDefault(findPreviousButton, "Find previous", CommandId.FIND_REPLACE_FIND_PREVIOUS);
	            findPreviousButton.addSelectionListener(new FindPreviousSelectionListener(this));
	            
	            /* Add find navigation toolbar */
	            navToolBar = WidgetFactory2.TOOLBAR.createToolBar(navGroup);
	            navToolBar.setLayoutData(create().align(LEFT, CENTER).grab(false, false).build());
	            ToolItem searchButton = new ToolItem(navToolBar, SWT.PUSH);
	            searchButton.setImage(getImage(IconName.MoveDown));
	            ShortcutBinder.setTooltipDefault(searchButton, "Find next", CommandId.FIND_REPLACE_FIND_NEXT);
	            searchButton.addSelectionListener(new SearchSelectionListener(this));
	            
	            // Created only when navigation is shown; without it, isCaseSensitive reports
	            // false.
	            matchCaseButton = new Button(navGroup, SWT.CHECK);
	            matchCaseButton.setText("Match &Case");
	            matchCaseButton.setSelection(false);
	            matchCaseButton.addSelectionListener(new MatchCaseSelectionListener(this));
	
	            matchInfoLabel = new Label(navGroup, SWT.NONE);
	            matchInfoLabel.setLayoutData(create().align(FILL, CENTER).grab(false, false).build());
            }
            
            if (!compact) {
	            closeToolBar = WidgetFactory2.TOOLBAR.createToolBar(navGroup);
	            closeToolBar.setLayoutData(create().align(RIGHT, CENTER).grab(false, false).build());
	            ToolItem closeButton = new ToolItem(closeToolBar, SWT.PUSH);
	            closeButton.setImage(getImage(IconName.ClosePanel));
	            closeButton.addSelectionListener(new HideBarListener(this));
            }
        }
        
        if (background != null) {
        	// Re-applies a background set before the widgets existed, so the new children match
        	// the bar.
        	setBackground(background);
        }
        
        // Lays out the whole parent tree so that the newly created children get sizes.
        getParent().layout(true, true);
    }


    private void createReplaceRow() {
        this.findRow = new Composite(this, SWT.NONE);
        findRow.setLayout(PopupShells.createZeroMarginLayout(2));
        // Spans the same two columns as the find group so the replace field lines up under the
        // find field.
        findRow.setLayoutData(create().align(FILL, CENTER).span(2, 1).grab(true, false).grabExcess(true).build());

        replaceText = new Text(findRow, SWT.SEARCH);
        replaceText.setLayoutData(create().align(FILL, CENTER).grab(true, false).build());
        replaceText.addKeyListener(keyPressedAdapter(e -> {
            if (e.doit)         
                e.doit = !matchesKeyShortcut(e.keyCode, e.stateMask);
        }));

        replaceText.addTraverseListener(e -> {
            // The replace row exists only when the bar is not compact, so Escape here always hides
            // the bar and resets the search.
            if (e.detail == SWT.TRAVERSE_ESCAPE) { 
                hideBar();
                resetSearch();
                e.doit = false;                 // cancel event
                
            } else if (e.detail == SWT.TRAVERSE_RETURN) {
                e.doit = false;
                
            } else if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
                e.doit = false;
                if (findToolBar != null)
                    findToolBar.setFocus();
                else
                    findText.setFocus();
                
            } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                e.doit = false;
                findText.setFocus();
                
            } else if (matchesTraverseShortcut(e.keyCode, e.stateMask)) {
                e.doit = false;
            }
            
        });

        if (showStatus) {
            // Fills the second column of findRow, matching the find group's text-plus-status
            // layout when the status label is shown.
            new Label(findRow, SWT.NONE); // spacer
        }


        // second col: Replace + Replace All button pair 
        this.replaceRow = new Composite(this, SWT.NONE);
        replaceRow.setLayout(GridLayoutBuilder.rowBuilder().numColumns(2).build());
        replaceRow.setLayoutData(createEmpty().grab(false, false).align(FILL, CENTER).grabExcess(true).build());

        replaceButton = new Button(replaceRow, SWT.PUSH);
        replaceButton.setText("Replace");
        replaceButton.setLayoutData(GridDataBuilder.create().align(FILL, CENTER).grab(true, false).build());
        replaceButton.addSelectionListener(new ReplaceButtonSelectionListener(this));

        replaceAllButton = new Button(replaceRow, SWT.PUSH);
        replaceAllButton.setText("Replace all");
        replaceAllButton.setLayoutData(GridDataBuilder.create().align(FILL, CENTER).grab(true, false).build());
        replaceAllButton.addSelectionListener(new ReplaceAllSelectionListener(this));
    }

    protected void hideBar() {
        setBarVisible(false, false);
    }


    public void focusAndSelectFindText() {
        if (isVisible()) {
            findText.setFocus();
            findText.selectAll();
        }
    }

    /**
     * Show or hide the find/replace bar. If showing not in ReplaceMode, hide 
     * the replace row. 
     */
    public void showOrHide(boolean show, boolean isReplaceMode, boolean syncFindText) {
        // Redraw stays off until the finally block, so building, showing or hiding does not
        // flicker.
        getParent().setRedraw(false);

        // Lazy construction: the first call builds the rows, and later calls reuse them.
        if (SwtUtils.isUnavailable(findGroup)) {
            createFindRow();
            
            if (!compact)
                createReplaceRow();
        }

        try {
            if (show) {
                gridData.heightHint = SWT.DEFAULT;

                // When syncFindText is set, a non-empty panel title becomes the search text; an
                // empty title leaves the current text alone.
                if (syncFindText && !toolPanel.getTitle().isEmpty()) {
                    findText.setText(toolPanel.getTitle());
                }


                setVisible(true);
                updateRowExclusions(isReplaceMode);
                toolPanel.setFocusable(true);
                // Resetting first and passing key code 0 makes this a fresh search that starts at
                // match 0 rather than a step.
                resetSearch();
                search(getFindText(), 0);
            } else {
                // A zero height hint collapses the bar's space in the parent's grid, together with
                // hiding it.
                gridData.heightHint = 0;

                setVisible(false);

                toolPanel.setFocusable(false);

                Composite parent = getParent();
                parent.layout(true, true);
                if (compact) {
                	toolPanel.setBusy(false); 
                }
                toolPanel.onShow();
            }

        } finally {
            getParent().setRedraw(true);
        }
    }

    public void setBarVisible(boolean visible, boolean isReplaceMode) {
        showOrHide(visible, isReplaceMode, true);
    }

    private void updateRowExclusions(boolean isReplaceMode) {
        if (!compact) {
            // Both parts of the replace line are shown only when the row is allowed, the panel is
            // dirty and replace mode is requested; otherwise both are excluded from the layout, so
            // no space is left for them.
            GridData replaceRowGrid = (GridData) replaceRow.getLayoutData();
            GridData findRowGrid = (GridData) findRow.getLayoutData();
            
            if (allowReplaceRow && toolPanel.isDirty() && isReplaceMode) {
                replaceRowGrid.exclude = false;
                findRowGrid.exclude = false;
            } else {
                replaceRowGrid.exclude = true;
                findRowGrid.exclude = true;
            }
        }
    }

    public void searchWithCurrentText() {
        if (SwtUtils.isUnavailable(findText)) return;
        // forceNewSearch makes performSearch query the panel again even when it would otherwise
        // step within the current matches.
        performSearch(findText.getText(), 0, true);
    }

    /**
     * Treat the next search as a search from the beginning of the list.
     */
    protected void resetSearch() {
        searchFromStart = true;
    }

    protected void search(String text, int keyCode) {
        performSearch(text, keyCode, false);
    }

    protected void performSearch(
            String text, 
            int keyCode, 
            boolean forceNewSearch) {

        Composite parent = getParent();
        // An empty query clears the status, restores the theme colours and clears the busy state
        // on a later UI turn, unless the panel is read-only; no search runs.
        if (text.isEmpty()) {
            updateStatus(SearchStatus.EMPTY);
            applyTheme();
            SwtUtils.runLater(() -> {
            	if (!toolPanel.isReadOnly())
            		toolPanel.setBusy(false);
            });
            return;
        }

        // With no matches from last time, there is nothing to step through, so a fresh search is
        // forced.
        toolPanel.setBusy(true);
        if (matchCount == 0)
            searchFromStart = true;
        

        try {
            parent.setRedraw(false);
            
            // Repeats until the current match is visible: a fresh search sets searchFromStart to
            // false, and the check at the end sets it back to true only when the panel reports the
            // match as not visible.
            do {
	            if (searchFromStart || forceNewSearch) {                            // if forced, always do new search
	                currentMatch = 0;
	                // searchFromStart is read here before it is cleared, so the panel is told
	                // whether this is a restart. Its return value becomes the new match count.
	                matchCount = toolPanel.addItem(text, isCaseSensitive(), searchFromStart);
	                searchFromStart = false;
	
	            } else if (matchCount > 0) {    
	                if (SWT.UP == keyCode) {
	                    // floorMod wraps the index: with 4 matches, UP from match 0 gives
	                    // floorMod(-1, 4) = 3, and DOWN from 3 gives floorMod(4, 4) = 0. Any other
	                    // key code leaves currentMatch unchanged.
	                    currentMatch = Math.floorMod(currentMatch - 1, matchCount);
	
	                } else if (SWT.DOWN == keyCode) {
	                    currentMatch = Math.floorMod(currentMatch + 1, matchCount);
	                }
	            }
        
	            if (matchCount == 0) {
	            	// The red-style no-match background is used only when not compact; the early
	            	// return still runs the finally block, so redraw is restored.
	            	if (!compact)
	            		findText.setBackground(ColorUtils.noMatchBackground());
	                
	                updateStatus(SearchStatus.NO_MATCH);
	                toolPanel.reset();
	                return;
	            }
	
	            applyTheme();
	            updateStatus(SearchStatus.MATCH);
	
	            // A forced search never loops; otherwise a hidden current match triggers one more
	            // full search from the start.
	            if (!forceNewSearch && !toolPanel.isItemVisible(currentMatch)) {
	                searchFromStart = true; // start over
	            }
	        } while (searchFromStart);

        } finally {
            parent.setRedraw(true);
        }

        // Lays out the parent so that a status text of changed length gets resized.
        parent.layout(true, true);
    }


    private void updateStatus(SearchStatus status) {
        if (showStatus) {
            // Compact bars report a filter count, and others a position. For example, with 3
            // matches and currentMatch 0, a full bar shows "Match 1 of 3", while a compact bar
            // over a panel whose getDefaultIndex is 10 shows "Showing 3 of 10".
            switch (status) {
                case EMPTY:
            		if (compact)
	            		statusLabel.setText("Showing " + toolPanel.getDefaultIndex() + " of " + toolPanel.getDefaultIndex());
            		else
	                    statusLabel.setText("");
                    break;
                case NO_MATCH:
                	if (compact)
	            		statusLabel.setText("Showing 0 of " + toolPanel.getDefaultIndex());
                	else
                		statusLabel.setText("No matches");
                    break;
                case MATCH:
                	if (compact)
                		statusLabel.setText("Showing " + matchCount + " of " + toolPanel.getDefaultIndex());
                	else
                		statusLabel.setText("Match " + (currentMatch + 1) + " of " + matchCount);
                    break;
            }

            getParent().layout(true, true);
        }
    }
    
    private void applyTheme() {
        // Also undoes the no-match background set in performSearch, using the captured default
        // colours when the theme lacks a key.
        findText.setBackground(Theme.get("secondary-background", defaultFindBackground));
        findText.setForeground(Theme.get("text", defaultFindForeground));
    }

    public void setFindText(String text) {
        if (SwtUtils.isUnavailable(findText)) return;
        findText.setText(text);
    }

    public String getFindText() {
        if (SwtUtils.isUnavailable(findText)) return "";
        return findText.getText();
    }

    public boolean isCaseSensitive() {
        if (SwtUtils.isUnavailable(matchCaseButton)) return false;
        // Case matching applies only when navigation is shown and the box is ticked; before the
        // widgets exist it is false.
        return showNavigation && matchCaseButton.getSelection();
    }

    public boolean isUsable() {
        // A compact bar counts as usable even while hidden; a full bar counts only while visible.
        return compact || isVisible();
    }

    public boolean hasSearchText() {
        if (SwtUtils.isUnavailable(findText)) {
            return false;
        }
        return isUsable() && !findText.getText().isEmpty();
    }

    ///////////////////////
    // Shortcut handling //
    ///////////////////////

    private ShortcutTable createShortcutTable() {
        ShortcutTable shortcutTable = new ShortcutTable();
        // This binding and the open-replace binding have no usability condition, so they can open
        // the bar while it is hidden; open-replace requires a dirty panel.
        shortcutTable.createForBinding(FIND_REPLACE_OPEN_FIND)
                .bindRunnable(() -> toolPanel.setEnabledState(true, false));

        // The usability check comes before the focus check, and a full bar is visible only after
        // showOrHide has built findText, so the focus call does not run on a missing widget.
        shortcutTable
                .create(ShortcutBinder.letterKeyMatcher())
                .withCondition(e -> isUsable() && findText.isFocusControl())
                .bindRunnable(this::findNext);

        shortcutTable.createForBinding(FIND_REPLACE_FIND_NEXT)
                .withCondition(e -> isUsable())
                .bindRunnable(this::findNext);

        shortcutTable.createForBinding(FIND_REPLACE_FIND_PREVIOUS)
                .withCondition(e -> isUsable())
                .bindRunnable(this::findPrevious);        

        if (!compact) {
            // Return or Enter in the replace field replaces the current match. Compact mode has no
            // replace field.
            shortcutTable.create(ShortcutBinder.letterKeyMatcher())
                .withCondition(e -> isUsable() && replaceText.isFocusControl())
                .bindRunnable(this::replaceCurrent);
        }

        shortcutTable.createForBinding(FIND_REPLACE_OPEN_REPLACE)
              .withCondition(e -> toolPanel.isDirty())
              .bindRunnable(() -> toolPanel.setEnabledState(true, true));

        return shortcutTable;
    }

    public boolean matchesTraverseShortcut(int keyCode, int stateMask) {
        // Only tests whether a binding exists, without running it; the traverse listeners use this
        // to decide whether to cancel traversal.
        return shortcutTable.hasShortcut(keyCode, stateMask);
    }

    public boolean matchesKeyShortcut(int keyCode, int stateMask) {
        // Runs the matching binding via dispatchKey; the boolean result decides whether the key
        // event is consumed.
        return shortcutTable.dispatchKey(keyCode, stateMask);
    }

    public void findNext() {
        if (SwtUtils.isUnavailable(findText)) return;
        // Compact bars do not step between matches, so next and previous do nothing there.
        if (!isUsable() || compact) return;
        search(findText.getText(), SWT.DOWN);
    }

    public void findPrevious() {
        if (SwtUtils.isUnavailable(findText)) return;
        if (!isUsable() || compact) return;
        search(findText.getText(), SWT.UP);
    }

    public void clearFindText() {
        if (SwtUtils.isUnavailable(findText)) return;
        findText.setText("");
    }

    
    final void replaceCurrent() {
        // Relabels the current match, searches again from the start, then restores a position
        // relative to the old one.
        String replaceWithStr = replaceText.getText();
        toolPanel.setItemLabel(currentMatch, replaceWithStr);
        
        // do search to refresh 
        int previousCurrentMatch = currentMatch;
        int previousMatchCount = matchCount;
        resetSearch();
        search(findText.getText(), 0);
        
        // if matches remain, restore currentMatch relative to the previous
        // position; otherwise, let search reset it.
        if (matchCount > 0) {
            // replaced, and replacement no longer matches
            if (matchCount < previousMatchCount)
                currentMatch = previousCurrentMatch;

            // replaced, but replacement still matches
            if (matchCount >= previousMatchCount)
                currentMatch = previousCurrentMatch + (matchCount - previousMatchCount) + 1;

            // if incremented to end, wrap around
            if (currentMatch >= matchCount) currentMatch = 0;

            updateStatus(SearchStatus.MATCH);
            // Called for its effect on the panel; the returned visibility is ignored, unlike in
            // performSearch.
            toolPanel.isItemVisible(currentMatch);
        }
    }

    /**
     * Replaces every match with the text given, from the last match to the first, then searches
     * again from the start.
     */
    final void replaceAll(String replacement) {
        // Uses the count from the last search; with no matches, nothing is relabelled, but the
        // search still runs again.
        for (int i = matchCount - 1; i >= 0; i--) {
            toolPanel.setItemLabel(i, replacement);
        }
        resetSearch();
        search(findText.getText(), 0);
    }

    public void addMenuItems(Menu parent) {
        // A compact bar gets only the Find item; Replace also requires a dirty panel, and Next and
        // Previous are enabled only while there is usable search text.
        new MenuItem(parent, SWT.SEPARATOR);
        FontAwesomeMenuItem findTextItem = new FontAwesomeMenuItem(parent, SWT.PUSH);
        findTextItem.setText("&Find");
        applyAccelerator(findTextItem, FIND_REPLACE_OPEN_FIND);
        findTextItem.setImage(getImage(IconName.InTableSearch));
        findTextItem.addSelectionListener(new FindMenuSelectionListener(this));

        if (!compact) {
	        if (toolPanel.isDirty()) {
	            MenuItem replaceItem = new FontAwesomeMenuItem(parent, SWT.PUSH);
	            replaceItem.setText("&Replace");
	            applyAccelerator(replaceItem, FIND_REPLACE_OPEN_REPLACE);
	            replaceItem.setImage(getImage(IconName.Replace));
	            replaceItem.addSelectionListener(new ReplaceMenuSelectionListener(this));
	        }
	        
	        FontAwesomeMenuItem findNextItem = new FontAwesomeMenuItem(parent, SWT.PUSH);
	        findNextItem.setText("Find Next");
	        applyAccelerator(findNextItem, FIND_REPLACE_FIND_NEXT);
	        findNextItem.applyIcon();
	        findNextItem.addSelectionListener(new FindNextMenuSelectionListener(this));
	        findNextItem.setEnabled(hasSearchText());
	        
	        FontAwesomeMenuItem findPreviousItem = new FontAwesomeMenuItem(parent, SWT.PUSH);
	        findPreviousItem.setText("Find Previous");
	        applyAccelerator(findPreviousItem, FIND_REPLACE_FIND_PREVIOUS);
	        findPreviousItem.applyIcon();
	        findPreviousItem.addSelectionListener(new FindPreviousSelectionListener(this));
	        findPreviousItem.setEnabled(hasSearchText());
        }
    }

    public void pasteIntoFind() {
        // Clipboard actions apply only while the find field has focus, so they do not act on other
        // widgets.
        if (findText != null && findText.isFocusControl()) {
            findText.paste();
        }
    }

    public void copyFromFind() {
        if (findText != null && findText.isFocusControl()) {
            findText.copy();
        }
    }
    
}
