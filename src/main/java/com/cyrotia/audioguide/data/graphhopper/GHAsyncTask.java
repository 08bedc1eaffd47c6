/*
 * AsyncTask base whose subclasses do their work in saveDoInBackground; anything thrown there is
 * stored rather than propagated, the task result becomes null, and callers check hasError,
 * getError or getErrorMessage afterwards, such as in onPostExecute.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.os.AsyncTask;

/**
 * Simple abstract class to make it more convenient to save the Exception
 * thrown in the background.
 */
public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C>
{
    private Throwable error;

    @Override
    protected C doInBackground( A... params )
    {
        try
        {
            return saveDoInBackground( params );
        } catch ( Throwable error )
        {
            this.error = error;
            return null;
        }
    }

    protected abstract C saveDoInBackground( A... params ) throws Exception;

    public Throwable getError()
    {
        return error;
    }

    public String getErrorMessage()
    {
        if (hasError()) return error.getMessage();
        return "No Error";
    }

    public boolean hasError()
    {
        return error != null;
    }
}
