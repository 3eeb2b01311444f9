package com.telmezo.data.time;

import java.util.Date;

/**
 * Abstract stopwatch.
 */
public abstract class Stopwatch {

    /**
     * The absolute.relative start and stop timestamps
     */
    private long _absoluteStart;
    /**
     * A value of -1 in any of these fields means "not recorded"; any value of 0 or more means it
     * was set.
     */
    private long _relativeStart;
    private long _relativeStop;

    /**
     * Construct the stopwatch.
     */
    public Stopwatch() {
        reset();
    }

    /**
     * Start the stopwatch.
     */
    public void start() {
        // A second start keeps the first start time. After a stop, start does nothing until reset.
        if (_relativeStart >= 0) {
            return;
        }

        _absoluteStart = System.currentTimeMillis();
        _relativeStart = now();
    }

    /**
     * Stop the stopwatch.
     */
    public void stop() {
        // Stop is ignored if the watch was never started or is already stopped.
        if (_relativeStart < 0 || _relativeStop >= 0) {
            return;
        }

        _relativeStop = now();
    }

    /**
     * Reset the stopwatch.
     */
    public void reset() {
        _absoluteStart = -1;
        _relativeStart = -1;
        _relativeStop = -1;
    }

    /**
     * @return True if the watch is started, otherwise false
     */
    public boolean isStarted() {
        return _relativeStart >= 0 && _relativeStop < 0;
    }

    /**
     * @return The start time or NULL if not started
     */
    public Date getStart() {
        if (_relativeStart < 0) {
            return null;
        }

        return new Date(_absoluteStart);
    }

    /**
     * @return The stop time or NULL if not stopped
     */
    public Date getStop() {
        if (_relativeStop < 0) {
            return null;
        }

        // The stop time is the wall-clock start plus the elapsed relative time. For example,
        // absolute start 1000 with relative 50 → 80 gives 1030, so wall-clock changes during the
        // run don't shift it.
        return new Date(_absoluteStart + (_relativeStop - _relativeStart));
    }

    /**
     * @return The relative now timestamp
     */
    protected abstract long now();

}
