package com.cyrotia.audioguide.data.hotels;

import android.os.AsyncTask;

/**
 * AsyncTask that reports its steps to TaskCallbacks. With an id the id forms of the callbacks are
 * called; with no callbacks (host detached) nothing is reported.
 */
public abstract class AGAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface TaskCallbacks<Params, Progress, Result> {
        void onPreExecute();

        void onProgressUpdate(Progress values);

        void onPostExecute(Result result);

        void onCancelled();

        void onPreExecute(String id);

        void onProgressUpdate(Progress values, String id);

        void onPostExecute(Result result, String id);

        void onCancelled(String id);
    }

    private String id;
    private TaskCallbacks<Params, Progress, Result> callbacks;

    public void setId(String id) {
        this.id = id;
    }

    public void setCallbacks(TaskCallbacks<Params, Progress, Result> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onPreExecute() {
        if (callbacks != null) {
            if (id != null) callbacks.onPreExecute(id);
            else callbacks.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        if (callbacks != null && values != null && values.length > 0) {
            if (id != null) callbacks.onProgressUpdate(values[0], id);
            else callbacks.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callbacks != null) {
            if (id != null) callbacks.onPostExecute(result, id);
            else callbacks.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (callbacks != null) {
            if (id != null) callbacks.onCancelled(id);
            else callbacks.onCancelled();
        }
    }
}
