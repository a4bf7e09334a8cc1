package com.valberen.gde.generic;

import android.os.AsyncTask;

/**
 * Work run off the UI thread. doInBackground runs on a worker thread; onProgressUpdate and
 * onPostExecute run on the main looper, also when execute() is called from a worker thread.
 * A cancelled task does not get onPostExecute.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
