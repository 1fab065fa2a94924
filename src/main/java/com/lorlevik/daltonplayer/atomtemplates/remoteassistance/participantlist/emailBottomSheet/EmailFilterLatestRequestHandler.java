package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.lorlevik.daltonplayer.atomSDK.ActionExecutor;
import com.lorlevik.daltonplayer.atomSDK.ChalkIAMService;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ensures that if multiple user data requests are coming in, the answer is not provided in the
 * wrong order.
 */
public class EmailFilterLatestRequestHandler {

    /**
     * Both counters start at Integer.MIN_VALUE. The first request id is MIN_VALUE + 1, which
     * already beats the initial applied id.
     */
    private final AtomicInteger latestRequestId = new AtomicInteger(Integer.MIN_VALUE);
    private final AtomicInteger latestAppliedId = new AtomicInteger(Integer.MIN_VALUE);
    private final Supplier mBackgroundExecutorSupplier;
    private final Supplier mChalkIAMServiceSupplier;

    public EmailFilterLatestRequestHandler(@NonNull final Supplier chalkIAMServiceSupplier, @NonNull final Supplier backgroundExecutorSupplier) {
        mBackgroundExecutorSupplier = backgroundExecutorSupplier;
        mChalkIAMServiceSupplier = chalkIAMServiceSupplier;
    }

    // call only while synchronized on `latestAppliedId`
    private boolean registerRequestIdWhenValid(final int requestId) {
        // A result is delivered only if its id is newer than the last one delivered. With requests
        // 5 and 6, if 6 finishes first, applied becomes 6 and the late 5 is dropped.
        if (requestId > latestAppliedId.get()) {
            latestAppliedId.set(requestId);
            return true;
        }
        return false;
    }

    private void runOnBackgroundThread(@NonNull final Runnable job) {
        final ActionExecutor actionExecutor = (ActionExecutor) mBackgroundExecutorSupplier.get();
        // With no executor the job is dropped, and the callback is never invoked.
        if (null == actionExecutor) return;
        final Executor executor = actionExecutor.toExecutor();
        if (null == executor) return;
        executor.execute(job);
    }

    private void scheduleFilterUserDataRequest(
            int requestId,
            @NonNull final String filterText,
            @NonNull final Consumer<String> onFilterUserDataRequestCompleted
    ) {
        // This lock and the one below make each check-and-set of latestAppliedId atomic across
        // background threads.
        synchronized (latestAppliedId) {
            // an empty filter completes with an empty result without querying the directory
            if (filterText.isEmpty()) {
                if (registerRequestIdWhenValid(requestId)) {
                    runOnBackgroundThread(() -> onFilterUserDataRequestCompleted.accept(""));
                }
                return;
            }
        }

        final ChalkIAMService chalkIAMService = (ChalkIAMService) mChalkIAMServiceSupplier.get();
        // With no service the request ends without a callback, and the applied id is left
        // unchanged.
        if (null == chalkIAMService) return;

        // The directory query runs outside the lock, so a slow query does not block other
        // requests. Its id is compared only after it returns.
        final String userData = chalkIAMService.queryUsersFromCompanyDirectory(filterText);

        synchronized (latestAppliedId) {
            if (registerRequestIdWhenValid(requestId)) {
                runOnBackgroundThread(() -> onFilterUserDataRequestCompleted.accept(userData));
            }
        }
    }

    /**
     * Ensures (on a best-effort basis) that, as long as these requests are running, the latest
     * response will always win, no matter what the original request ordering was.
     * @param filterText Text that the user typed in the search bar, used to query the company directory
     * @param onFilterUserDataRequestCompleted Callback invoked with the query result once the
     *                                         request finishes. Invoked on a background thread.
     */
    public void filterUserDataRequest(@NonNull final String filterText,
                                     @NonNull final Consumer<String> onFilterUserDataRequestCompleted
    ) {
        // The id is taken when the background job starts, not when this method is called. Order
        // therefore follows job start order.
        runOnBackgroundThread(() -> scheduleFilterUserDataRequest(latestRequestId.incrementAndGet(), filterText, onFilterUserDataRequestCompleted));
    }

}
