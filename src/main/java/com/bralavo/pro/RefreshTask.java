/*
 * Runs an OnRefreshListener's refresh on an AsyncTask: onBeforeRefresh before the task starts,
 * refreshInBackground on the worker thread and onAfterRefresh on completion. Each task shares
 * runningTasks with its creator and removes its own entry when it finishes. A null listener turns
 * all three callbacks into no-ops, but removal still happens.
 */
package com.bralavo.pro;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.bralavo.interfaces.OnRefreshListener;

public class RefreshTask extends AsyncTask<Void, Void, Void>
{
    private OnRefreshListener refreshListener;
    private final SparseArray<RefreshTask> runningTasks;

    public RefreshTask(final OnRefreshListener listener,
                       final SparseArray<RefreshTask> array)
    {
        refreshListener = listener;
        runningTasks = array;
    }

    protected Void runRefresh(Void... none)
    {
        if (refreshListener != null)
            refreshListener.refreshInBackground();

        return null;
    }

    protected void finishRefresh(final Void none)
    {
        if (refreshListener != null)
            refreshListener.onAfterRefresh();

        // The task must already be stored in runningTasks, because its key is found only by
        // locating this instance among the values.
        final int index = runningTasks.indexOfValue(this);
        final int key = runningTasks.keyAt(index);

        // remove the finished task from the running tasks
        runningTasks.remove(key);
        super.onPostExecute(none);
    }

    @Override
    protected Void doInBackground(Void... none)
    {
        return runRefresh(none);
    }

    @Override
    protected void onPostExecute(Void none)
    {
        finishRefresh(none);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if (refreshListener != null)
            refreshListener.onBeforeRefresh();
    }
}
