/*
 * Applies the restore tool's parsed output events to a RestoreJob: events naming a database and
 * collection update the operation found under AbstractToolJob.operationKey(db, collection), plain
 * text goes to the job log and errors to the job's messages. logDetail closes a collection's
 * operation and counts it as processed.
 */
package t3.utils.dataio;

import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

import app.command.LogListener;
import app.utils.TextUtils;
import app.utils.docsview.LogLevel;

/**
 * Routes restore-tool log events to the matching per-collection operation of a RestoreJob.
 */
class ImportEventHandler implements LogListener {
    final RestoreJob importTask;

    ImportEventHandler(RestoreJob importTask) {
        this.importTask = importTask;
    }

    @Override
    public void logWithLevel(String db, String collection, String msg, LogLevel level) {
        importTask.withOperation(AbstractToolJob.operationKey(db, collection), op -> {
            op.update(op.getTitle(), msg);
        });
    }

    @Override
    public void logText(String text, LogLevel level) {
        importTask.log(text, level);
    }

    @Override
    public void logProgress(String db, String collection, long p, long total) {
        // isPlain is true when the GZIP option is not supported; only then is numeric progress
        // passed on, otherwise the operation shows a count such as "Imported 1,500".
        if (importTask.isPlain) {
            importTask.withOperation(AbstractToolJob.operationKey(db, collection), op -> {
                op.onProgress(p, total);
            });
        } else {
            importTask.withOperation(AbstractToolJob.operationKey(db, collection), op -> {
                op.update(op.getTitle(), "Imported " + TextUtils.formatNumber(p));
            });
        }
    }

    @Override
    public void logError(String msg) {
        importTask.addMessage("Error", msg);
    }

    @Override
    public void logDetail(String db, String coll, String text, String o, String t) {
        // Blank counts are read as 0; text that is not a number throws NumberFormatException.
        Long ok = Long.parseLong(StringUtils.isBlank(o) ? "0" : o);
        Long total = Long.parseLong(StringUtils.isBlank(t) ? "0" : t);
        String oStr = String.format("%,d", ok);
        String tStr = String.format("%,d", total);
        // Example: o "12345", t "20000" and text "12345 of 20000 docs" give "12,345 of 20,000
        // docs"; the lookarounds leave 12345 inside 112345 alone, and quoteReplacement inserts the
        // formatted digits literally.
        text = text.replaceAll("(?<!\\d)" + ok + "(?!\\d)", Matcher.quoteReplacement(oStr))
                .replaceAll("(?<!\\d)" + total + "(?!\\d)", Matcher.quoteReplacement(tStr));

        // The processed count rises once per detail event, before the operation is marked done.
        importTask.processedCount.incrementAndGet();

        // text was reassigned above, so the lambda needs this copy.
        String finalErrorMsg = text;
        importTask.withOperation(AbstractToolJob.operationKey(db, coll), op -> {
            op.done(finalErrorMsg);
        });
    }

    @Override
    public void logAt(String text, LogLevel level) {
        importTask.log(text, level);
    }
}
