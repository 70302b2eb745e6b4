/*
 * A save-mode file chooser built on AbstractFileDialog with chainable setters; chooseFile runs the
 * SWT dialog through ModalDialogRunner and remembers the chosen file's folder.
 */
package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileSaveDialog
 extends AbstractFileDialog
{
/**
 * Defaults to true, so the SWT dialog asks before replacing an existing file unless
 * setOverwrite(false) is called first.
 */
private boolean overwrite = true;

public FileSaveDialog(Shell parent, String title) 
{ super(parent, title); }

protected FileSaveDialog self() 
{ return this; }


public FileSaveDialog setOverwrite(boolean overwrite)
{ this.overwrite = overwrite;
  return this;
}

public String chooseFile()
 { return (String)ModalDialogRunner.runModal(this.shell, () -> { 
      FileDialog dialog = createFileDialog(8192); // SWT.SAVE
      dialog.setOverwrite(this.overwrite);
      String value = dialog.open();
      // Skipped on cancel, because open returns null then.
      if (value != null)
         rememberDirectory(new File(value).getParentFile().getPath());
      return value;
    }, null);
 }

 @Override
 protected Object getSelf()
 { return self(); }
}
