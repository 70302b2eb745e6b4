/*
 * Entry severities; LogWriter writes no level label for LOG entries.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

enum LogLevel
{
    INFO,
    WARNING,
    ERROR,
    LOG;
}
