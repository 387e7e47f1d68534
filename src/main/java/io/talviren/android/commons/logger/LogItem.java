package io.talviren.android.commons.logger;

/**
 * One entry of a module's session log.
 */
public class LogItem {

    /**
     * The stage of the process that the entry belongs to.
     */
    public enum LogPeriod {
        preProcess, onProcess, postProcess
    }

    public final String level;
    public final String message;
    public final LogPeriod period;
    public final long time = System.currentTimeMillis();

    public LogItem(String level, String message, LogPeriod period) {
        this.level = level;
        this.message = message;
        this.period = period;
    }
}
