/*
 * Appends one timestamp to an owner's pending-event table and may schedule a flush. The kind picks
 * between two owners of the same shape: kind 0 uses HVResultException with EventType keys, any
 * other kind uses IntegrationRecorder with IntegrationEventType keys. Each pending map holds one
 * entry per key, whose timestamps map groups timestamps by a sub-key and whose count tracks
 * successful adds. When the owner's shouldFlush agrees, the current time goes into lastFlushTimes
 * and a RunnableTask for that owner and key is handed to DefaultExecutor.
 */
package app.core3;

import android.os.SystemClock;

import app.callback.RunnableTask;
import app.core.CompositeHandler;
import app.executors.DefaultExecutor;
import app.integration.EventKey;
import app.integration.IntegrationEventType;
import app.integration.IntegrationRecorder;
import app.integration.TimestampEntry;
import app.integration.TimestampMap;
import app.tasks.TaskHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class TimedRecordTask implements Runnable {

    /**
     * 0 selects the first branch; every other value falls through to the default branch.
     */
    public final int kind;
    public final Object owner;
    public final Enum key;
    /**
     * Sub-key inside the key's entry; cast to RequestKey or EventKey depending on kind.
     */
    public final Object subKey;
    public final long timestampMillis;
    /**
     * Passed on to the flush task; cast to CompositeHandler or TaskHandler depending on kind.
     */
    public final Object listener;

    public TimedRecordTask(Object owner, Enum key, Object subKey, long timestampMillis, Object listenerRef, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.subKey = subKey;
        this.timestampMillis = timestampMillis;
        this.listener = listenerRef;
    }

    // Records the timestamp under its key and schedules a flush when one is due.
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                HVResultException owner = (HVResultException) this.owner;
                HashMap pending = owner.pendingEvents;
                EventType key = (EventType) this.key;
                // The entry for a key is created lazily when its first timestamp arrives.
                if (!pending.containsKey(key)) {
                    ResultUtils values = new ResultUtils();
                    CoroutineDefaults entry = new CoroutineDefaults();
                    // A fresh map is expected to be empty; this throws only if it is not.
                    if (!values.isEmpty()) {
                        throw new IllegalArgumentException();
                    }
                    entry.timestamps = values;
                    pending.put(key, entry);
                }
                CoroutineDefaults entry = (CoroutineDefaults) pending.get(key);
                Long timestamp = timestampMillis;
                ResultUtils byKey = entry.timestamps;
                RequestKey eventKey = (RequestKey) this.subKey;
                Collection collection = (Collection) byKey.get(eventKey);
                // A new sub-key gets a list sized for three timestamps; the count rises only when
                // an add succeeds, so a collection that refuses the value leaves it unchanged.
                if (collection == null) {
                    ArrayList list = new ArrayList<>(3);
                    if (!list.add(timestamp)) {
                        throw new AssertionError("New Collection violated the Collection spec");
                    }
                    // Example: two runs with the same key and sub-key leave one list of two
                    // timestamps and a count of 2.
                    entry.count++;
                    byKey.put(eventKey, list);
                } else if (collection.add(timestamp)) {
                    entry.count++;
                }
                // elapsedRealtime counts from boot and does not jump with wall-clock changes, so
                // flush spacing is measured reliably.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (owner.shouldFlush(key, elapsedRealtime)) {
                    // Stored before the task is queued, so the new time is in place even if the
                    // flush runs at once.
                    owner.lastFlushTimes.put(key, elapsedRealtime);
                    Executor executor = DefaultExecutor.INSTANCE;
                    CompositeHandler listener = (CompositeHandler) this.listener;
                    // This branch passes mode 7 to the flush task; the other branch passes 8.
                    executor.execute(new RunnableTask(owner, key, listener, 7, false));
                }
                break;
            }
            default: {
                // Same steps as kind 0, with the integration types, TaskHandler listener and flush
                // mode 8.
                IntegrationRecorder owner = (IntegrationRecorder) this.owner;
                HashMap pending = owner.pendingEvents;
                IntegrationEventType key = (IntegrationEventType) this.key;
                if (!pending.containsKey(key)) {
                    TimestampMap values = new TimestampMap();
                    TimestampEntry entry = new TimestampEntry();
                    if (!values.isEmpty()) {
                        throw new IllegalArgumentException();
                    }
                    entry.timestamps = values;
                    pending.put(key, entry);
                }
                TimestampEntry entry = (TimestampEntry) pending.get(key);
                Long timestamp = timestampMillis;
                TimestampMap byKey = entry.timestamps;
                EventKey eventKey = (EventKey) this.subKey;
                // A missing sub-key reads as null and starts a new list below.
                Collection collection = (Collection) byKey.get(eventKey);
                if (collection == null) {
                    ArrayList list = new ArrayList<>(3);
                    if (!list.add(timestamp)) {
                        throw new AssertionError("New Collection violated the Collection spec");
                    }
                    entry.count++;
                    byKey.put(eventKey, list);
                } else if (collection.add(timestamp)) {
                    entry.count++;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // A key that is not yet due only accumulates; its timestamps wait in the entry for
                // a later flush.
                if (owner.shouldFlush(key, elapsedRealtime)) {
                    owner.lastFlushTimes.put(key, elapsedRealtime);
                    Executor executor = DefaultExecutor.INSTANCE;
                    TaskHandler listener = (TaskHandler) this.listener;
                    executor.execute(new RunnableTask(owner, key, listener, 8, false));
                }
            }
        }
    }
}
