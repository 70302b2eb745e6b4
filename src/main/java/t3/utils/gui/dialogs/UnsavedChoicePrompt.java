package t3.utils.gui.dialogs;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Static helper that asks what to do with unsaved content. It builds a list of UnsavedChoice
 * options, turns their button texts into labels in the same order, and maps the clicked button
 * index straight back into that list.
 */
public final class UnsavedChoicePrompt
{
	private UnsavedChoicePrompt()
	{
	}


	public static UnsavedChoice show (Shell shell, String title, String message, boolean discardAllOption)
	{
		// Defaults to the plain case with neither script nor query, so the first option is SAVE.
		return show(shell, title, message, discardAllOption, false, false);
	}


	public static UnsavedChoice show (Shell shell, String title, String message, boolean discardAllOption, boolean isScript, boolean isQueries)
	{
		List<UnsavedChoice> options = Lists.newArrayList();
		// Example: a script with the saved-queries feature and isQueries true gives
		// [SAVE_AS_QUERY, SAVE_AS_FILE] before the discard and cancel options.
		if (!isScript) {
			options.add(UnsavedChoice.SAVE);
		}
		else if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
			options.add(UnsavedChoice.SAVE_AS_FILE);
		}
		else {
			options.add(isQueries ? UnsavedChoice.SAVE_AS_QUERY : UnsavedChoice.SAVE_AS_SCRIPT);
			options.add(UnsavedChoice.SAVE_AS_FILE);
		}

		int buttonIndex;

		// Example: that script with discardAllOption true gives [SAVE_AS_QUERY, SAVE_AS_FILE,
		// DISCARD, CANCEL, DISCARD_ALL], so button index 3 returns CANCEL.
		if (discardAllOption)
		{
			options.add(UnsavedChoice.DISCARD);
			options.add(UnsavedChoice.CANCEL);
			options.add(UnsavedChoice.DISCARD_ALL);
	
			// The default button index 0 is always the first save option.
			buttonIndex = DialogUtils.showDiscardDialog(shell, title, message, MessageDialog.QUESTION, 
					options.stream().map(o -> o.buttonText).toArray(String[]::new), 0);
		}
		else 
		{
			options.add(UnsavedChoice.DISCARD);
			options.add(UnsavedChoice.CANCEL);
			
			buttonIndex = DialogUtils.showDialog(shell, title, message, MessageDialog.QUESTION, 
					options.stream().map(o -> o.buttonText).toArray(String[]::new), 0);
		}

		// the dialog was closed without choosing a button
		if (buttonIndex == -1)
			return UnsavedChoice.CANCEL;
		
		// Any index outside the list is logged and treated as CANCEL, like closing the dialog.
		if (buttonIndex >= 0 && buttonIndex < options.size()) 
		{
			return options.get(buttonIndex);
		}
		
		Logger.error("Unexpected value: " + buttonIndex);
		return UnsavedChoice.CANCEL;
	}
}
