package com.braradex.braradex.webtv.login;

import android.os.AsyncTask;

public class ClearIconsAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        void onFinished(Boolean result);
    }

    private final Callback callback;

    public ClearIconsAsyncTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onFinished(result);
    }
}
