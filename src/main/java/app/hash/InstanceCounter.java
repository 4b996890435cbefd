/*
 * Keeps a per-class count of live instances in one shared static table. Each constructor run adds
 * one under the runtime class name, and finalization subtracts one under the name stored at
 * construction. Both updates hold the InstanceCounter class lock.
 */
package app.hash;

import java.util.Hashtable;

public class InstanceCounter {
    public static final Hashtable instanceCounts = new Hashtable();
    public String className;

    public InstanceCounter() {
        try {
            // getClass returns the runtime class, so each subclass is counted under its own name,
            // not under InstanceCounter.
            this.className = getClass().getName();
            incrementCount(this.className);
        } catch (Exception unused) {
        }
    }

    public static synchronized void incrementCount(String str) {
        if (!instanceCounts.containsKey(str)) {
            instanceCounts.put(str, new Long(1));
            return;
        }
        Long l2 = new Long(((Long) instanceCounts.get(str)).longValue() + 1);
        instanceCounts.remove(str);
        instanceCounts.put(str, l2);
    }

    @Override
    public final void finalize() {
        try {
            String str = this.className;
            if (str != null) {
                // This is the same monitor that the static synchronized incrementCount takes, so
                // an increment and a decrement cannot run at the same time.
                synchronized (InstanceCounter.class) {
                    if (instanceCounts.containsKey(str)) {
                        Long l2 = new Long(((Long) instanceCounts.get(str)).longValue() - 1);
                        instanceCounts.remove(str);
                        instanceCounts.put(str, l2);
                    }
                }
            }
        } catch (Exception unused) {
        }
    }
}
