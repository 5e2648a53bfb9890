/*
 * AsyncTask whose executeInParallel runs tasks concurrently on the shared thread pool instead of
 * the default serial executor.
 */
package com.calletor.h_youtube;

import android.os.AsyncTask;

public abstract class G_AsyncTaskParallel<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeInParallel(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
