package app.hash;

/** A task that is started once and may expire later ({@link ExpiringTask}). */
public interface Schedulable {
}
