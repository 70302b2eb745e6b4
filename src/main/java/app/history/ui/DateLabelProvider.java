/*
 * Column label provider for the history table. It renders an entry's time as a localized short
 * date plus medium time, in the time zone chosen in the application preferences.
 */
package app.history.ui;

import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.preferences.AppPreferences;
import t3.utils.time.TimeFormatter;

class DateLabelProvider extends ColumnLabelProvider {
    final CollectionHistoryTab owner;

    DateLabelProvider(CollectionHistoryTab tab) {
        owner = tab;
    }

    @Override
    public String getText(Object cell) {

        HistoryRow entry = (HistoryRow) cell;
        // Builds the formatter on every call, so changes to the default locale or the time-zone
        // preference show up on the next repaint. The cell must be a HistoryRow, or the cast
        // throws.
        return DateTimeFormatter.ofPattern(
                DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM,
                        Chronology.ofLocale(Locale.getDefault()), Locale.getDefault()))
                .withZone(TimeFormatter.toZoneId(AppPreferences.getInstance().getTimeZone())).format(entry.entry.getTime());
    }
}
