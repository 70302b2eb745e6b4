/*
 * Base for blocking, application-modal message dialogs that have a single OK button. A subclass
 * builds its body in createControl, using addLink for wrapping text paragraphs and addSpacer for
 * vertical gaps. createDialogArea copies the parent shell's icons and sets the title, then passes
 * the standard dialog area to createControl. After creation, the shell is centred and its size is
 * locked as the minimum.
 */
package t3.common.licensing.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Base class for simple licensing message dialogs.
 *
 */
public abstract class TrialDialogBase extends BaseDialog  {

	private final String title;
	
	public TrialDialogBase(final Shell parentShell, String title) {
		super(parentShell, false);
		
		// Because blocking is on, open() does not return until the dialog is closed, so callers
		// can act on the result right after opening it.
		setBlockOnOpen(true);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);

		this.title = title;
	}
	
	@Override
	public void create() {
		super.create();
		// The size at this point comes from getInitialSize (the contents' width, at least 500,
		// by 300), taller where the filled contents need it (BaseDialog.create). Making it the
		// minimum lets the shell grow but never shrink below that.
		centerShell();
		getShell().setMinimumSize(getShell().getSize());
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		Shell parentShell = getParentShell();
        if (null != parentShell) {
            Image[] imageArray = parentShell.getImages();
            // The parent's icons are reused only when a parent shell exists and actually returns
            // an icon array. Otherwise the shell keeps its default icons.
            if (null != imageArray) {
                getShell().setImages(imageArray);
            }
        }
		
		getShell().setText(title);
		
		Composite content = (Composite) super.createDialogArea(parent);
		return createControl(content);
	}
	
	@Override 
	protected Point getInitialSize() {
		// For example, contents that want 420 pixels of width give 500x300, and contents that want
		// 640 give 640x300. The height requested here is always 300.
		return new Point(Math.max(500, super.getInitialSize().x), 300);
	}
	
	@Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is the only button and takes focus, so pressing Enter dismisses the dialog.
        final Button b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        b.setFocus();
    }
	
	protected abstract Control createControl(final Composite parent);

	protected final void addSpacer(Composite parent, int heightInPixels) {
		Composite filler = new Composite(parent, SWT.NONE);
		// The empty composite acts as a gap: its 1-pixel width hint keeps it narrow, and its
		// height hint sets the vertical space.
		filler.setLayoutData(GridDataBuilder.fillDefaults().hint(1, heightInPixels).build());
	}
	
	protected final Link addLink(Composite parent, String text) {
		// SWT.WRAP, together with horizontal grab, lets the text wrap to the width of the parent
		// instead of forcing the dialog wider.
		Link link = new Link(parent, SWT.WRAP);
		{
			GridData linkData = GridDataBuilder.swtDefaults().grab(true, false).build();
			link.setLayoutData(linkData);

			link.setText(text);
			// The text may contain anchor markup, and SwtUtils.addLinkListener is attached so that
			// selecting an anchor in it is handled.
			SwtUtils.addLinkListener(link);
		}
		return link;
	}	
}
