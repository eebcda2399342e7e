package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixderex.mp3.android.download.DownloadInfo;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;

/**
 * Keeps the rows of the download table in step with the download threads. A song's row is the
 * one with its song id in the current save path, as DownloadController finds it.
 */
final class DownloadDatabase {

    /**
     * The instance keeps the context it was first built with. Contexts passed later are ignored.
     */
    private static DownloadDatabase instance;
    private final Context context;
    private final DownloadDatabaseHelper db;

    private DownloadDatabase(Context context) {
        this.context = context;
        db = DownloadDatabaseHelper.getInstance(context, "TingMp3DB.db", 1);
    }

    /**
     * Synchronized so that two threads asking first still share one instance.
     */
    static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context);
        }
        return instance;
    }

    /**
     * Writes the entry's status, control and byte counts to its row and returns the row id.
     */
    long saveDownload(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("status", info.mStatus);
        values.put("control", info.mControl);
        values.put("current_bytes", info.mCurrentBytes);
        values.put("total_bytes", info.mTotalBytes);
        // The update is by row id alone. The entry's own id is returned whatever the update
        // matched.
        db.update(ContentUris.withAppendedId(TingMp3DB.DownloadItemColumns.getContentUri(), info.mId), values, null, null);
        return info.mId;
    }

    /**
     * Stamps the row's last change with the present time.
     */
    void updateRecord(long id) {
        ContentValues values = new ContentValues();
        values.put("last_mod", System.currentTimeMillis());
        // Only last_mod changes; status and byte counts stay as they were.
        db.update(ContentUris.withAppendedId(TingMp3DB.DownloadItemColumns.getContentUri(), id), values, null, null);
    }

    void markSongDownloaded(long songId) {
        ContentValues values = new ContentValues();
        values.put("status", 200);
        values.put("control", 0);
        // 200 is in the success range of DownloadConfig. Rows of the song under another save path
        // are left as they are.
        db.update(TingMp3DB.DownloadItemColumns.getContentUri(), values, "song_id = ? AND save_path = ?",
                new String[] { Long.toString(songId), DownloadConfig.savePath });
    }

    /**
     * Tells the observers of the song's row that it changed.
     */
    void refreshSongRecord(long songId) {
        Uri uri = TingMp3DB.DownloadItemColumns.getContentUri();
        // savePath is read at call time. If it changed since markSongDownloaded, other rows are
        // found.
        Cursor c = db.query(uri, new String[] { "_id" }, "song_id = ? AND save_path = ?",
                new String[] { Long.toString(songId), DownloadConfig.savePath }, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Each matching row is notified on its own id uri. No match means no notice.
                context.getContentResolver().notifyChange(ContentUris.withAppendedId(uri, c.getLong(0)), null);
            }
            c.close();
        }
    }
}
