package t3.veltavio.jdbc;

import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.Date;

/**
 * What reading values from a SQL connection needs to know beyond the values: the time zone that
 * date and time columns without a zone of their own are in.
 */
public class MappingContext {

    private final ZoneId zone;

    public MappingContext(ZoneId zone) {
        this.zone = zone;
    }

    /**
     * The instant of a timestamp read without a zone, taking its date and time in this context's
     * zone.
     */
    public Date toDate(Timestamp timestamp) {
        return Date.from(timestamp.toLocalDateTime().atZone(zone).toInstant());
    }
}
