package t3.eldanex.gui.reschema;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

/**
 * Runs on the editor's monitor timer: shows the log lines added since the last run. The log text
 * is changed on the display thread.
 */
class MonitorTask extends TimerTask
{
    final ReschemaEditor editor;

    MonitorTask(ReschemaEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void run()
    {
        SwtUtils.asyncExec(editor, editor::flushLog);
    }
}
