package com.braradex.braradex.webtv.pallycon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.framework.utilityframe.log.log;
import com.inka.ncg2.Ncg2Exception;

/**
 * Opens the player on a protected file once the agent's local server hands out a play URL for it,
 * which it does only with a licence; otherwise the DRM error is shown.
 */
public class Ncg2SdkWrapperListenerImpl {

    private static final String TAG = "Ncg2SdkWrapperListenerImpl";

    private final Context context;
    private final Class<?> playerActivityClass;
    private final Activity activity;

    public Ncg2SdkWrapperListenerImpl(Context context, Class<?> playerActivityClass, Activity activity) {
        this.context = context;
        this.playerActivityClass = playerActivityClass;
        this.activity = activity;
    }

    public void startPlayerActivity(String path) {
        try {
            String playUrl = Ncg2SdkWrapper.getInstance().getNcgAgent().getLocalWebServer()
                    .addHttpLiveStreamUrlForPlayback(path, true);
            activity.startActivity(new Intent(context, playerActivityClass).setData(Uri.parse(playUrl)));
        } catch (Ncg2Exception e) {
            log.e(TAG, "cannot play " + path + ": " + e.getMessage());
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
