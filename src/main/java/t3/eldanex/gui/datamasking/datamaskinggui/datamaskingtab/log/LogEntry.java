/*
 * Record of one log line: its level, message object and the time it was logged. All three are set
 * once in the constructor, and LogWriter reads them when formatting.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;

class LogEntry
{
    private final LogLevel level;

    private final DMLogMessage context;

    private final Date timestamp;

    LogEntry(LogLevel level, Date timestamp, DMLogMessage context)
    {
        this.level = level;
        this.context = context;
        this.timestamp = timestamp;
    }

    LogLevel getLevel()
    {
        return level;
    }

    DMLogMessage getContext()
    {
        return context;
    }

    Date getTimestamp()
    {
        return timestamp;
    }
}
