/*
 * Holds the mutable state of one session (status, error count, user id, init flag and elapsed
 * time), all measured from a fixed start date. The end and update methods change state inside a
 * private lock and stamp lastUpdate. The copy method takes a snapshot under the same lock, and
 * close ends the session at the current time. Plain getters read without locking, and the two date
 * getters hand out clones.
 */
package cn.jiguang.session;

import cn.jiguang.file.TimeUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the lifecycle of a session: its status, start time, last update
 * and error count.
 */
public final class Session {
    /**
     * Atomic so getErrorCount can read it without taking the lock; after construction it grows
     * only through update, by one per call.
     */
    private final AtomicInteger errorCount;
    private final Date startTime;
    private final UUID sessionId;

    /**
     * Refreshed by end and by any update that changes something; the elapsed fields are measured
     * from startTime to this value.
     */
    private Date lastUpdate;
    private SessionStatus status;
    /**
     * Boxed so it can be cleared: the default constructor sets true, and end or any changing
     * update sets it to null.
     */
    private Boolean init;
    private Long elapsedMillis;
    private Double elapsedSeconds;

    /**
     * Guards status, distinctId, init, lastUpdate and the elapsed fields during end, update and
     * copy.
     */
    private final Object lock = new Object();
    private final String release;
    private final String environment;
    private String distinctId;


    /**
     * Creates a new session with default values.
     * States: Status=Ok, Errors=0, Started=NOW, Init=true, Environment=production
     */
    public Session() {
        // Start and last update come from two separate clock calls; release and distinctId start
        // as null.
        this(
            SessionStatus.Ok,
            TimeUtils.currentDate(),
            TimeUtils.currentDate(),
            0,
            UUID.randomUUID(),
            true,
            null,
            null,
            null,
            null,
            "production"
        );
    }

    /**
     * Creates a session with full parameter specification
     */
    public Session(
        SessionStatus status,
        Date started,
        Date timestamp,
        int errorCount,
        UUID sessionId,
        Boolean init,
        Long elapsedMillis,
        Double elapsedSeconds,
        String release,
        String distinctId,
        String environment
    ) {
        this.status = status;
        this.startTime = started;
        this.lastUpdate = timestamp;
        this.errorCount = new AtomicInteger(errorCount);
        this.sessionId = sessionId;
        this.init = init;
        this.elapsedMillis = elapsedMillis;
        this.elapsedSeconds = elapsedSeconds;
        this.release = release;
        this.distinctId = distinctId;
        this.environment = environment;
    }

    /**
     * Calculates elapsed time in seconds between start and given timestamp
     */
    private double secondsSinceStart(Date timestamp) {
        // Uses the absolute difference, so a timestamp before the start still gives a positive
        // value; e.g. start 1000 ms and timestamp 3500 ms give 2.5.
        return Math.abs(timestamp.getTime() - startTime.getTime()) / 1000.0;
    }

    /**
     * Returns the timestamp in milliseconds since epoch as a non-negative value
     */
    private long absoluteMillis(Date timestamp) {
        // A negative epoch value is returned as its magnitude, e.g. -5000 becomes 5000; other
        // values pass through unchanged.
        final long timestampMillis = timestamp.getTime();
        return timestampMillis < 0 ? Math.abs(timestampMillis) : timestampMillis;
    }


    public Date getStartTime() {
        return startTime == null ? null : (Date) startTime.clone();
    }

    /**
     * Ends the session at the given time, or at the current time when timestamp is null, and
     * records both elapsed values.
     */
    public void end(Date timestamp) {
        synchronized (lock) {
            init = null;

            // Only an Ok session becomes Exited; a Crashed status is kept, so the way the session
            // ended survives.
            if (status == SessionStatus.Ok) {
                status = SessionStatus.Exited;
            }
            lastUpdate = timestamp == null ? TimeUtils.currentDate() : timestamp;

            if (lastUpdate != null) {
                elapsedSeconds = secondsSinceStart(lastUpdate);
                // Computed from the same lastUpdate as the seconds value, so a start of 1000 and
                // an end of 3500 give 2500 ms and 2.5 s.
                elapsedMillis = Math.abs(lastUpdate.getTime() - startTime.getTime());
            }
        }
    }

    /**
     * Updates the session with new state (thread-safe).
     * Returns whether anything was changed.
     */
    public boolean update(SessionStatus newStatus, String userId, boolean incrementErrors) {
        // Each non-null or true argument applies one change; a call with null, null, false changes
        // nothing and leaves init and lastUpdate as they were.
        boolean hasChanges = false;

        synchronized (lock) {
            if (newStatus != null) {
                status = newStatus;
                hasChanges = true;
            }

            if (userId != null) {
                distinctId = userId;
                hasChanges = true;
            }

            if (incrementErrors) {
                errorCount.addAndGet(1);
                hasChanges = true;
            }

            // Any change clears init and refreshes lastUpdate and elapsedMillis; elapsedSeconds
            // keeps whatever end last stored.
            if (hasChanges) {
                init = null;

                Date now = TimeUtils.currentDate();
                lastUpdate = now;

                if (now != null) {
                    elapsedMillis = Math.abs(now.getTime() - startTime.getTime());
                }
            }
        }

        return hasChanges;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public Boolean getInit() {
        return init;
    }

    /**
     * Delegates to copy, so the clone is built under the lock and keeps the same session id.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public int getErrorCount() {
        return errorCount.get();
    }

    public SessionStatus getStatus() {
        return status;
    }

    public Long getElapsedMillis() {
        return elapsedMillis;
    }

    public Double getElapsedSeconds() {
        return elapsedSeconds;
    }

    public Date getLastUpdate() {
        return lastUpdate == null ? null : (Date) lastUpdate.clone();
    }


    /**
     * Same as calling end with the current time.
     */
    public void close() {
        end(TimeUtils.currentDate());
    }

    /**
     * Creates a copy of this session
     */
    public Session copy() {
        // Holding the lock keeps the snapshot consistent with a concurrent end or update; the
        // error count is read once into the new instance.
        synchronized (lock) {
            return new Session(
                status,
                startTime,
                lastUpdate,
                errorCount.get(),
                sessionId,
                init,
                elapsedMillis,
                elapsedSeconds,
                release,
                distinctId,
                environment
            );
        }
    }

    /**
     * Represents the current state of a session.
     */
    public enum SessionStatus {
        /**
         * Session is ongoing with no crashes
         */
        Ok,

        /**
         * Session ended normally
         */
        Exited,

        /**
         * Session terminated due to a crash
         */
        Crashed
    }
}
