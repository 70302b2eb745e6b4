/*
 * Resizable, non-blocking dialog that shows markdown. It first tries an SWT Browser: the markdown
 * is converted to HTML with txtmark, placed into a bundled page template, and given to the
 * browser. If anything there throws an exception, a static flag is set, and from then on this
 * dialog and every later one in the same JVM shows the markdown as tag-stripped plain text in a
 * CodeEditor instead. The window cannot shrink below its first computed size.
 */
package t3.utils.gui.dialogs;

import com.github.rjeschke.txtmark.DefaultDecorator;
import com.github.rjeschke.txtmark.Processor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class MarkupViewerDialog extends BaseDialog
{
	/**
	 * Static, so it is shared by all instances; nothing resets it, so after one failure later
	 * dialogs skip the browser entirely.
	 */
	private static boolean browserFailed = false;

	/**
	 * Stays null when the fallback viewer is used.
	 */
	Browser browser = null;
	private CodeEditor fallbackViewer = null;
	
	private String title;
	private String markdownSource;

	
	public MarkupViewerDialog(Shell parent, String title, String markdown)
	{
		super(parent);

		this.title = title;
		this.markdownSource = markdown;

		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE);
		// With blocking off, open returns right after the shell is shown, so the caller keeps
		// running while the dialog is open.
		setBlockOnOpen(false);
		
		setSettingsKey("MarkupViewerDialog_");
	}

	
	@Override
	public int open()
	{
		int result = super.open();
		
		// Without blocking, super.open returns at once with the window's current return code; on
		// OK the new shell is brought to the front.
		if (result == Dialog.OK) {
			getShell().setActive();
		}
		
		return result;
	}

	
	@Override
	protected boolean isResizable()
	{
		return true;
	}

	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// create the top level composite for the dialog area
		final Composite panel = (Composite) super.createDialogArea(parent);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		panel.setLayout(layout);

		Composite browserPanel = new Composite(panel, SWT.NONE);
		GridData gridData = GridDataBuilder.defaults().grab(true, true).build();
		gridData.widthHint = 640;
		// Size hint of 640x480 for the area holding either the browser or the fallback viewer.
		gridData.heightHint = 480;
		browserPanel.setLayoutData(gridData);
		browserPanel.setLayout(GridLayoutBuilder.create().build());
		
		GridData browserGridData = GridDataBuilder.defaults().grab(true, true).build();
		browserGridData.widthHint = 640;
		
		// first try we create a browser
		if (!browserFailed) 
		{
			try 
			{
				browser = new Browser(browserPanel, SWT.NONE);
				
				// hide it while we load
				if (ThemeSettings.active.isDarkTheme()) {
					browser.setVisible(false);
				}
				
				browserGridData.heightHint = 480;
				browser.setLayoutData(browserGridData);
	
				// add the load listener
				if (ThemeSettings.active.isDarkTheme()) {
					// Attached only in a dark theme, the same condition under which the browser
					// was hidden, so a light theme shows the browser right away.
					new BrowserLoadListener(this, browser, "executeOnLoad");
				}
				
				String htmlSource;
				// The template is read from the classpath as UTF-8; any failure reading it ends in
				// the catch below and switches to the fallback.
				try (InputStream templateStream = this.getClass().getResourceAsStream("/t3/eldanex/webpages/default.html")) {
					htmlSource = IOUtils.toString(templateStream, StandardCharsets.UTF_8);
				}
				// Fills the template's two placeholders: the theme's CSS, and the markdown HTML
				// wrapped in a sans-serif div at 80% size and 150% line height.
				htmlSource = htmlSource.replace("{{STYLING}}", ThemeSettings.active.getStylingCss());
				htmlSource = htmlSource.replace("{{BODY}}", "<div style=\"font-family: Sans-Serif; font-size: 80%; line-height: 150%;\">" + Processor.process(markdownSource, new DefaultDecorator()) + "</div>");
				
				browser.setText(htmlSource);
			} catch (Exception error) 
			{
				// The half-built browser panel is left for the fallback branch below to dispose.
				browserFailed = true;
			}
		}
		
		// without a browser the markdown is shown as plain text
		if (browserFailed)
		{
			// Disposing the panel also disposes a browser created inside it, so the fallback
			// viewer takes its place in the layout.
			browserPanel.dispose();
			fallbackViewer = new CodeEditor(panel, Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.NO_LANGUAGE, 209);
			// Reuses the 640-pixel width hint and sizes the height to 20 text lines.
			browserGridData.heightHint = fallbackViewer.getLineHeight() * 20;
			fallbackViewer.setLayoutData(browserGridData);
			// Drops <REMOVE…> markers and every '>', turns &nbsp; into spaces, and collapses runs
			// of blank lines. Example: "a\n  \n\nb" becomes "a\n\nb".
			String text = Processor.process(markdownSource, new MarkdownDecorator(this)).replaceAll("<REMOVE[^>]*>", "").replace(">", "").replace("&nbsp;", " ").replaceAll("\n([ ]*\n)+", "\n\n").trim();
			fallbackViewer.setText(text);
		}
		
		return panel;
	}


	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control buttonBar = super.createButtonBar(parent);
		// Makes the button bar span the full width of the dialog.
		buttonBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		
		return buttonBar;
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The single button uses OK_ID with the label "Close", so closing through it returns OK.
		createButton(parent, IDialogConstants.OK_ID, "Close", true);
	}
	
	
	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();
		// Fixes the minimum at the first computed size: the user can enlarge the window but not
		// shrink it below that.
		getShell().setMinimumSize(getShell().getSize());
	}
}
