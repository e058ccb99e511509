package com.braradex.braradex.webtv.login;

import android.os.AsyncTask;

import com.braradex.braradex.webtv.util.Utils;
import com.bumptech.glide.Glide;

/**
 * Drops the cached images (menu icons and the other pictures Glide keeps) before the menu is
 * loaded again after a push: the disk cache in the background, the memory cache on the main
 * thread, then the callback runs.
 */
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
        Glide.get(Utils.getContext()).clearDiskCache();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Glide.get(Utils.getContext()).clearMemory();
        callback.onFinished(result);
    }
}
