/*
 * Lets threads block until a matching event is notified, and grants one retry per instance for
 * requests not yet exposed. notifyEvent puts one copy of an event into a shared queue for each
 * waiting thread. Each waitForEvent takes copies until one shares a bit with its mask. Event 1024
 * ends the instance: once it is stored as the last event, notifications are refused and new waits
 * throw.
 */
package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.common.lifecycle.LifecycleStrategyBase;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.helper.ExtraReporter;
import com.talmetec.sdk.service.ad.entity.AdResponse;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EventWaitRetryPolicy extends LifecycleStrategyBase implements AdRetryPolicy {

    /**
     * The field is static, so the one-wait-per-thread check holds across all instances.
     */
    private static ThreadLocal<WorkArgs> currentWork = new ThreadLocal<>();

    /**
     * Counts threads waiting on this instance. notifyEvent uses it to decide how many copies
     * of an event to queue.
     */
    private AtomicInteger waitCount = new AtomicInteger(0);

    private LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    private AtomicInteger lastEvent = new AtomicInteger(0);

    private AtomicBoolean retrying = new AtomicBoolean(false);

    @Override
    public boolean shouldRetry(AdResponse adResponse) {
        if (!ExtraReporter.isExposed(adResponse.getClientRequest())) {
            // Only the first unexposed call wins, and it signals event 1. Exposed requests get
            // true without any signal.
            if (retrying.compareAndSet(false, true)) {
                Logger.i("ARTYCRRENTIMPL", "retry enter , tid = " + Thread.currentThread().getId());
                notifyEvent(1);
                return true;
            }
            Logger.i("ARTYCRRENTIMPL", "retry enter , called");
            return false;
        }

        return true;
    }

    @Override
    public boolean waitForEvent(int events) throws InterruptedException {
        boolean isFinished = isFinished();
        Logger.i("ARTYCRRENTIMPL", "waitForEvent enter , tid = " + Thread.currentThread().getId() + " , isFinished = " + isFinished);
        if (isFinished) {
            throw new InterruptedException("waitForEvent finished!!");
        }
        WorkArgs workArgs = currentWork.get();
        if (workArgs != null) {
            Logger.i("ARTYCRRENTIMPL", "duplicate WorkArgs = " + workArgs);
            throw new InterruptedException("waitForEvent duplicate!!");
        }
        workArgs = createWorkArgs(events, Thread.currentThread());
        int count = waitCount.incrementAndGet();
        Logger.i("ARTYCRRENTIMPL", "set WorkArgs = " + workArgs + " , total wait count = " + count);
        currentWork.set(workArgs);

        Integer takeEvents;
        // Every exit path below lowers waitCount and clears the thread's WorkArgs, so the count
        // matches the threads really waiting. With mask 3, taking 4 gives 4 & 3 = 0 and polling
        // goes on; taking 2 gives 2 & 3 = 2 and the method returns true.
        do {
            Logger.i("ARTYCRRENTIMPL", "start take event");
            try {
                // Each poll restarts the 10-second limit, so unmatched events stretch the total
                // wait. A null result means the limit ran out.
                takeEvents = this.events.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                waitCount.decrementAndGet();
                currentWork.remove();
                throw e;
            }
            Logger.i("ARTYCRRENTIMPL", "takeEvents = " + takeEvents);
            if (takeEvents == null) {
                waitCount.decrementAndGet();
                currentWork.remove();
                throw new InterruptedException("waitForEvent 10s timeout!!");
            }

            // 如果Event 是中断，那么意味着继续等下去就没有意义了
            if (takeEvents == 1024) {
                waitCount.decrementAndGet();
                currentWork.remove();
                throw new InterruptedException("waitForEvent interrupt!!");
            }
        } while ((takeEvents & events) == 0);

        waitCount.decrementAndGet();
        currentWork.remove();
        Logger.i("ARTYCRRENTIMPL", "break while");
        return true;
    }

    private boolean isFinished() {
        return lastEvent.get() == 1024;
    }

    @Override
    public boolean notifyEvent(int event) {
        boolean isFinished = isFinished();
        Logger.i("ARTYCRRENTIMPL", "notifyEvent enter , isFinished = " + isFinished);
        if (isFinished) {
            // 所有事件都不再接收
            return false;
        }
        try {
            // The event is stored before queueing, so a 1024 rejects later calls even when no
            // thread is waiting.
            lastEvent.set(event);

            int count = waitCount.get();
            // With no waiter, one copy is still queued so that a thread that starts waiting later
            // picks it up. With two waiters, notifying 1 queues two copies, one for each poll.
            if (count == 0) {
                this.events.put(event);
                return true;
            }

            for (int i = 0; i < count; ++i) {
                this.events.put(event);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    WorkArgs createWorkArgs(int waitEvents, Thread thread) {
        WorkArgs workArgs = new WorkArgs();
        workArgs.thread = thread;
        workArgs.waitEvents = waitEvents;
        return workArgs;
    }

    /**
     * Records the waiting thread and its mask; the record serves only the duplicate check and the
     * log text.
     */
    final class WorkArgs {
        Thread thread;
        int waitEvents;

        @Override
        public String toString() {
            return "WorkArgs{" +
                    "t-id=" + thread.getId() +
                    ", t-name=" + thread.getName() +
                    ", t-state=" + thread.getState() +
                    ", waitEvents=" + waitEvents +
                    '}';
        }
    }
}
