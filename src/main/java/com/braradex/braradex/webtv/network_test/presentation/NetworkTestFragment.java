/*
 * Runs a one-off connection test each time the view is created and shows the outcome in three text
 * views. NetworkTestTask times a ping on a background thread, then times the download of a
 * requested block. It hands back {latency in µs, bytes per second}, or null if any step fails.
 * showResult turns these into milliseconds and Mbit/s for display and also reports them to
 * analytics. The task is cancelled when the view is destroyed.
 */
package com.braradex.braradex.webtv.network_test.presentation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.vod.network.ApiService;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import com.framework.utilityframe.log.log;

import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Measures the connection to the server: the round trip of apiv2/network/ping and the speed of a
 * download from apiv2/network/download. Shows both and reports them through
 * SendAnalyticsLogs.logNetworkTestTime (bytes per second, latency in microseconds).
 */
public class NetworkTestFragment extends Fragment {

    private static final String TAG = "NetworkTestFragment";
    /**
     * 1 MiB (1,048,576 bytes), passed to the download call as the size to request.
     */
    private static final int DOWNLOAD_BYTES = 1 << 20;

    private TextView status, latency, download;
    private NetworkTestTask task;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_test_fragment, container, false);
        status = view.findViewById(R.id.network_test_status);
        latency = view.findViewById(R.id.network_test_latency);
        download = view.findViewById(R.id.network_test_download);

        task = new NetworkTestTask();
        task.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // AsyncTask does not call onPostExecute for a cancelled task, so showResult is not reached
        // after the view is gone.
        task.cancel(true);
    }

    private void showResult(long[] result) {
        if (result == null) {
            status.setText(R.string.network_test_failed);
            return;
        }
        long latencyMicros = result[0];
        long bytesPerSecond = result[1];
        status.setText(R.string.network_test_done);
        // Whole milliseconds, e.g. 45,678 µs / 1000 = 45 ms.
        latency.setText(getString(R.string.network_test_latency, latencyMicros / 1000));
        // Bytes per second to megabits per second, e.g. 2,500,000 B/s × 8 / 1e6 = 20.0.
        download.setText(getString(R.string.network_test_download, bytesPerSecond * 8 / 1e6));
        // The rate is clamped so that the cast to int cannot wrap to a negative number.
        SendAnalyticsLogs.logNetworkTestTime((int) Math.min(bytesPerSecond, Integer.MAX_VALUE), String.valueOf(latencyMicros));
    }

    /** Runs the ping and the download off the main thread; the result is {latency µs, bytes/s}, or null. */
    private class NetworkTestTask extends AsyncTask<Void, Void, long[]> {
        @Override
        protected long[] doInBackground(Void... voids) {
            try {
                ApiService api = RetrofitHelper.get().apiService();

                long start = System.nanoTime();
                // The timed span covers the whole call, connection setup included; an unsuccessful
                // status ends the test with null.
                if (!api.ping().execute().isSuccessful())
                    return null;
                long latencyMicros = (System.nanoTime() - start) / 1000;

                start = System.nanoTime();
                Response<ResponseBody> response = api.download(DOWNLOAD_BYTES).execute();
                if (!response.isSuccessful() || response.body() == null)
                    return null;
                // The rate uses the bytes actually read, not the size requested.
                long bytes = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream()) {
                    for (int n; (n = in.read(buffer)) != -1; )
                        bytes += n;
                }
                // The floor of 1 ns keeps the division below from dividing by zero.
                long nanos = Math.max(1, System.nanoTime() - start);
                // e.g. 1,048,576 bytes in 500,000,000 ns gives 1,048,576 × 1e9 / 5e8 = 2,097,152
                // B/s; the product stays within a long for any download under about 9 GB.
                return new long[]{latencyMicros, bytes * 1000000000L / nanos};
            } catch (Exception e) {
                log.e(TAG, "network test: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(long[] result) {
            // getString inside showResult needs an attached fragment, so a result that arrives
            // after detaching is dropped.
            if (isAdded())
                showResult(result);
        }
    }
}
