package t3.f.distribution;

import java.util.Date;

/**
 * The five-number summary of dates shown by a ReportSection: earliest, lower quartile, median,
 * upper quartile and latest. A value may be null when no date was seen.
 */
class ReportData {
    Date firstValue;
    Date secondValue;
    Date thirdValue;
    Date fourthValue;
    Date fifthValue;
}
