package app.threading;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread factory that creates threads with names according to a pattern.
 */
public final class NamedThreadFactory implements ThreadFactory {

    /**
     * The thread factory that is used to create new threads.
     */
    public final ThreadFactory delegate;

    /**
     * The pattern that is used to construct the thread name.
     */
    public final String namePattern;

    /**
     * The counter whose next value is passed to the name pattern.
     */
    public final AtomicLong threadCounter;

    /**
     * Whether the threads should be daemon threads or not.
     */
    public final Boolean daemon;

    /**
     * @param delegate A thread factory to create the threads
     * @param namePattern The format used for the thread name, or null to keep
     * the name given by the delegate
     * @param threadCounter The counter whose next value is passed to the
     * name pattern
     * @param daemon Whether the threads should be daemon threads, or null to
     * keep the setting given by the delegate
     */
    public NamedThreadFactory(ThreadFactory delegate,
                              String namePattern,
                              AtomicLong threadCounter,
                              Boolean daemon) {
        this.delegate = delegate;
        this.namePattern = namePattern;
        this.threadCounter = threadCounter;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The delegate creates the thread. The name and daemon flag are overridden only
        // afterwards, so a null pattern or null daemon keeps the delegate's value.
        final Thread t = delegate.newThread(r);

        // The counter advances only when a pattern is set. getAndIncrement gives each thread a
        // distinct value even under concurrent calls: pattern "worker-%d" with the counter at 3
        // yields "worker-3" and leaves 4. Locale.ROOT keeps the digits independent of the device
        // locale.
        if (namePattern != null)
            t.setName(String.format(Locale.ROOT, namePattern, threadCounter.getAndIncrement()));
        // setDaemon only works on a thread that has not started yet, so the delegate must return
        // unstarted threads.
        if (daemon != null)
            t.setDaemon(daemon);
        return t;
    }
}
