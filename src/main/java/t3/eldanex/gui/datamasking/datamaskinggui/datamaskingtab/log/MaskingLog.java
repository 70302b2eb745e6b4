/*
 * Collects one session's entries in a queue in call order, stamping each with the current time and
 * one of four levels. Every level has a String overload and a DMLogMessage overload. The String
 * overload wraps the text as a message without an ID; the other stores the given message as is.
 * getEntries and clear are package-private, so reading and emptying the queue is left to LogWriter
 * and its package peers.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;

/**
 * Holds the Log for a single session.
 *
 * It provides methods to add messages in different levels, but only provides one method to clear
 * the Log.
 */
public class MaskingLog
{

    /**
     * LinkedList keeps insertion order, which is the order LogWriter prints the lines.
     */
    private final Queue<LogEntry> entries = new LinkedList<>();

    Queue<LogEntry> getEntries()
    {
        return entries;
    }

    public void addInfo(String message)
    {
        entries.add(new LogEntry(LogLevel.INFO, new Date(), DMLogMessage.withoutId(message)));
    }

    public void addInfo(DMLogMessage context)
    {
        entries.add(new LogEntry(LogLevel.INFO, new Date(), context));
    }

    public void addWarning(String message)
    {
        entries.add(new LogEntry(LogLevel.WARNING, new Date(), DMLogMessage.withoutId(message)));
    }

    public void addWarning(DMLogMessage context)
    {
        entries.add(new LogEntry(LogLevel.WARNING, new Date(), context));
    }

    public void addError(String message)
    {
        entries.add(new LogEntry(LogLevel.ERROR, new Date(), DMLogMessage.withoutId(message)));
    }

    public void addError(DMLogMessage context)
    {
        entries.add(new LogEntry(LogLevel.ERROR, new Date(), context));
    }

    public void addLog(String message)
    {
        entries.add(new LogEntry(LogLevel.LOG, new Date(), DMLogMessage.withoutId(message)));
    }

    public void addLog(DMLogMessage context)
    {
        entries.add(new LogEntry(LogLevel.LOG, new Date(), context));
    }

    /**
     * LogWriter calls this after the lines have been written out.
     */
    void clear()
    {
        entries.clear();
    }
}
