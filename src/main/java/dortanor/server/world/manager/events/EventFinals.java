package dortanor.server.world.manager.events;

/**
 * Thresholds for unforced flushes.
 */
interface EventFinals
{

    public static final int MAX_QUEUE_SIZE = 1000;
    public static final long TIMEOUT = 6000L;
}
