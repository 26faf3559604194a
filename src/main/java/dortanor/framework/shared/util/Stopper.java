package dortanor.framework.shared.util;

/**
 * Measures elapsed wall-clock time in milliseconds.
 */
public class Stopper
{
    /**
     * The time started.
     */
    private long _start = 0l;

    /**
     * _start will be initialized with zero
     */
    public Stopper()
    {
        _start = 0L;
    }

    /**
     * Reset stopper and time it
     */
    public Stopper start()
    {
        _start = System.currentTimeMillis();
        return this;
    }

    /**
     * @return elapsed time since start (millis)
     */
    public long elapsedTime()
    {
        // Before start or after stop the start time is zero, so this returns the current epoch
        // time rather than an interval.
        return (System.currentTimeMillis() - _start);
    }

    public void stop()
    {
        _start = 0l;
    }
}
