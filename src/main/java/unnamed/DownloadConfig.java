package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixderex.mp3.android.utils.EnvironmentUtilities;

/**
 * Download settings and the rules of the download status codes: 1xx pending, running or paused,
 * 2xx finished well, 4xx and 5xx failed (600 and 601 are refusals before a download starts).
 */
public final class DownloadConfig {

    /**
     * This is read once when the class loads.
     */
    public static final String DEFAULT_SAVE_PATH = EnvironmentUtilities.getTingDownloadPath();

    /**
     * The folder new downloads are saved in.
     */
    public static String savePath = DEFAULT_SAVE_PATH;

    public static boolean isInProgress(int status) {
        return status >= 100 && status < 200;
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        // The upper bound is exclusive. 600 and 601 count neither as errors nor as completed.
        return status >= 400 && status < 600;
    }

    /**
     * Finished, well or not.
     */
    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        // Only an active, connected Wi-Fi network counts. A missing connectivity service or no
        // active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
