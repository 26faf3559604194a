/*
 * Keeps one Counter per class name in a map shared by all callers of the single instance. Counters
 * are created lazily on first use under the map's lock. addIntance and freeIntance then update the
 * counter outside that lock. saveToLog walks the map under the same lock, so the report is built
 * from a fixed set of names.
 */
package dortanor.framework.shared.base.profile;

import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one Counter per class name, counting the instances created and freed, and writes the
 * counts to the profiling log.
 */
public class ClassCreationProfiler {

    private static Log _profilingLog = MamLogFactory.getProfilingLog();

    private static final ClassCreationProfiler _instance = new ClassCreationProfiler();

    /**
     * TreeMap keeps the class names sorted, so the report lists them alphabetically; a null name
     * throws NullPointerException on lookup.
     */
    private final Map _counters = new TreeMap();

    private ClassCreationProfiler() {}

    public static ClassCreationProfiler getInstance() {
        return _instance;
    }

    public void addIntance(String className) {
        getCounter(className).increment();
    }

    public void freeIntance(String className) {
        getCounter(className).decrement();
    }

    private Counter getCounter(String className) {
        // The lock makes two threads asking for the same new name get one shared Counter instead
        // of each putting its own.
        synchronized (_counters) {
            Counter counter = (Counter) _counters.get(className);
            if (counter == null) {
                counter = new Counter();
                _counters.put(className, counter);
            }
            return counter;
        }
    }

    /**
     * Writes one line per class: live instances, created and freed.
     */
    public void saveToLog() {
        // With no counters yet, the report is just this header.
        StringBuffer report = new StringBuffer("Class creation profile:");
        synchronized (_counters) {
            for (Iterator it = _counters.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                Counter counter = (Counter) entry.getValue();
                report.append("\n").append(entry.getKey())
                      .append(": live=").append(counter.getInstancesCounter())
                      .append(" created=").append(counter.getAddInstancesCounter())
                      .append(" freed=").append(counter.getRemoveInstancesCounter());
            }
        }
        // Logged after the lock is released, so other threads can reach their counters while the
        // line is written.
        _profilingLog.info(report.toString());
    }
}
