/*
 * Static helpers for a music player. getCachedArtwork finds album art by checking, in order, an
 * in-memory cache, local image files, and the MediaStore albums table, then decodes and caches it.
 * clearAlbumArtCache empties that cache; both synchronize on the cache map. Other helpers find
 * local album and singer images, lyrics and songs by probing fixed directories for names with
 * fixed extensions, and they return an empty string when nothing is found. The remaining methods
 * take song ids out of the now-playing list, store int preferences, and format durations through
 * one shared formatter, alongside constants for intents, preference keys, playlist types and play
 * modes.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.provider.Settings;

import com.ixderex.mp3.android.R;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MusicUtils {
    public static final String TAG = "MusicUtils";
    private static final boolean loggerEnabled = MyLogger.isLoggerEnable();
    private static final MyLogger logger = MyLogger.getLogger(TAG);
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Keyed by album title alone, so two singers with albums of the same title share one entry.
     * Every read and write happens inside synchronized(artworkCache).
     */
    private static final HashMap<String, Drawable> artworkCache = new HashMap<String, Drawable>();
    public static final String ALBUM_TAG = "专辑详情页";
    public static final String SEARCH_TAG = "搜索结果页";
    public static final String ALBUM_MELODY_TAG = "专辑";
    public static final String RADIO_MELODY_TAG = "电台";
    public static final String DIY_ALBUM_MELODY_TAG = "ting为你精选";
    public static final String SEARCH_MELODY_TAG = "搜索";
    public static final String MYTING_MELODY_TAG = "我的ting";
    public static final String DIY_ALBUM_TAG = "自选辑详情页";
    public static final String TOPLIST_MELODY_TAG = "排行榜";
    public static final String HOT_SINGER_MELODY_TAG = "热门歌手";
    public static final String HOT_SINGER_TAG = "歌手详情页";
    public static final String NEW_ALBUM_MELODY_TAG = "新碟上架";
    public static final String NEW_ALBUM_TAG = "新碟上架页";
    public static final String NEW_SONGS_TAG_MELODY = "新歌速递";
    public static final String NEW_SONGS_TAG = "新歌速递页";
    public static final String INIT_APP_VERSION = "1.6.0";

    public static final String SHOW_LOGIN_DIALOG = "com.ixderex.mp3.show_login_dialog";
    public static final String SHAREP_TING_MP3 = "com.ixderex.mp3";

    /**
     * Action and extra keys placed on the intent that removePlayIds builds. EXTRA_REMOVE_IDS holds
     * the long[] of ids and EXTRA_REMOVE_TYPE holds the int removeType.
     */
    public static final String ACTION_REMOVE_SONG_ID_FROM_LIST = "com.baidu.mp3.ACTION_REMOVE_SONG_ID_FROM_LIST";
    public static final String EXTRA_REMOVE_IDS = "com.baidu.mp3.EXTRA_REMOVE_IDS";
    public static final String EXTRA_REMOVE_TYPE = "com.baidu.mp3.EXTRA_REMOVE_TYPE";

    /**
     * Each code from "a0" to "a7" pairs with the _TAG constant that has the same digit suffix, for
     * example PV_TOPLIST_3 with PV_TOPLIST_3_TAG.
     */
    public static final String PV_TOPLIST = "a";
    public static final String PV_TOPLIST_0 = "a0";
    public static final String PV_TOPLIST_1 = "a1";
    public static final String PV_TOPLIST_2 = "a2";
    public static final String PV_TOPLIST_3 = "a3";
    public static final String PV_TOPLIST_4 = "a4";
    public static final String PV_TOPLIST_5 = "a5";
    public static final String PV_TOPLIST_6 = "a6";
    public static final String PV_TOPLIST_7 = "a7";
    public static final String PV_TOPLIST_0_TAG = "新歌榜";
    public static final String PV_TOPLIST_1_TAG = "热歌榜";
    public static final String PV_TOPLIST_2_TAG = "舞曲榜";
    public static final String PV_TOPLIST_3_TAG = "摇滚榜";
    public static final String PV_TOPLIST_4_TAG = "嘻哈榜";
    public static final String PV_TOPLIST_5_TAG = "民谣榜";
    public static final String PV_TOPLIST_6_TAG = "影视金曲榜";
    public static final String PV_TOPLIST_7_TAG = "爵士榜";

    /**
     * Uses the same lock as getCachedArtwork, so a lookup in progress never sees a half-cleared
     * map. Drawables already returned to callers remain valid, and the next lookup for each album
     * decodes its art again.
     */
    public static void clearAlbumArtCache() {
        synchronized(artworkCache) {
            if(artworkCache != null)
                artworkCache.clear();
        }
    }

    /**
     * Decodes the whole file at full size. Any exception is logged and becomes a null return, so
     * callers only need to check for null.
     */
    private static Bitmap decodeArtwork(String albumArt, int w, int h) {
        logger.d("+++getArtworkQuick,albumArt:" + albumArt + ",w:" + (w - 1) + ",h:" + h);
        if(!StringUtils.isEmpty(albumArt)) {
            try {
                // decodeFile returns null for a file it cannot decode. The size log on the next
                // line then throws, and the catch below turns that into a null return.
                Bitmap bm = BitmapFactory.decodeFile(albumArt);
                logger.d("+++getArtworkQuick,decode file w:" + bm.getWidth() + ",w:" + bm.getHeight());
                return bm;
            } catch(Exception ex) {
                logger.d("+++getArtworkQuick,exception:" + ex.toString());
            }
        }

        return null;
    }

    /**
     * Returns null when album is empty, when no art path is found, or when decoding fails. A
     * failed attempt is not cached, so the next call tries again. defaultArtwork must be non-null
     * with a bitmap, because its size is read before decoding.
     */
    public static Drawable getCachedArtwork(Context context, String singer, String album, BitmapDrawable defaultArtwork) {
        logger.d("+++getCachedArtwork,album:" + album);
        if(StringUtils.isEmpty(album))
            return null;

        Drawable d = null;
        synchronized(artworkCache) {
            // The lock is held only for the map lookup. The file search, query and decode below
            // run unlocked, so two threads can decode the same album at once.
            d = artworkCache.get(album);
        }

        if(d == null) {
            String[] projection = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART
            };

            String where = MediaStore.Audio.Albums.ALBUM + "=?";
            String[] whereVal = {album};
            String albumArt = "";
            // Looks first for a local file named by buildAlbumImageName, for example singer
            // "Adele" and album "25" give "Adele-25.jpg" or "Adele-25.png", in the directories
            // that getAlbumImagePath(String) probes.
            if(StringUtils.isEmpty(albumArt))
                albumArt = MusicUtils.getAlbumImagePath(MusicUtils.buildAlbumImageName(singer, album));

            // The MediaStore albums table is queried only when no local image file was found. It
            // matches the album title exactly, and the sort by _ID makes the first row the one
            // with the lowest id.
            if(StringUtils.isEmpty(albumArt)) {
                Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    projection,
                    where,
                    whereVal, 
                    MediaStore.Audio.Albums._ID);

                // A null cursor is skipped, and every non-null cursor is closed on both branches.
                // getColumnIndexOrThrow throws when the column is missing, and that exception is
                // not caught here.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    albumArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                    cursor.close();
                } else if(cursor != null) {
                    cursor.close();
                }
            }

            logger.d("+++getCachedArtwork,albumArt:" + albumArt);
            if(StringUtils.isEmpty(albumArt))
                return null;

            // The default artwork's width and height are passed along, but the decoded bitmap
            // keeps the file's own size.
            Bitmap bm = defaultArtwork.getBitmap();
            bm = decodeArtwork(albumArt, bm.getWidth(), bm.getHeight());
            // Filtering and dithering are turned off on the drawable before it is cached, so every
            // caller that receives it gets those settings.
            if(bm != null) {
                d = new BitmapDrawable(bm);
                ((BitmapDrawable) d).setFilterBitmap(false);
                ((BitmapDrawable) d).setDither(false);
                // Checks the cache again under the lock. If another thread stored art for this
                // album during the unlocked decode, that drawable is returned and this one is
                // dropped, so all callers share one instance per album.
                synchronized(artworkCache) {
                    Drawable drawable = artworkCache.get(album);
                    if (drawable == null) {
                        artworkCache.put(album, d);
                    } else {
                        d = drawable;
                    }
                }
            }
        }

        return d;
    }

    /**
     * Returns at once when ids is null or empty, and again when the now-playing list is null or
     * empty. Any exception is logged and swallowed, so callers cannot tell whether anything was
     * removed.
     */
    public static void removePlayIds(Context context, long[] ids, int removeType) {
        try {
            if(ids == null || ids.length == 0)
                return;

            // Packs the ids and removeType into the intent under the extras keys. The list changes
            // below do not depend on this intent.
            Intent intent = new Intent(ACTION_REMOVE_SONG_ID_FROM_LIST);
            intent.putExtra(EXTRA_REMOVE_IDS, ids);
            intent.putExtra(EXTRA_REMOVE_TYPE, removeType);

            // Changes the singleton's list in place, so every holder of that list sees the
            // removals.
            ArrayList<BaiduMp3MusicFile> baiduMp3MusicFiles = NowPlaylistSingleton.getInstance().getBaiduMp3MusicFiles();
            if(baiduMp3MusicFiles == null || baiduMp3MusicFiles.size() == 0)
                return;

            // First pass only collects matches. Calling remove inside the for-each would throw
            // ConcurrentModificationException. The inner break stops after the first matching id,
            // but each list entry whose mIdInMusicInfo is in ids is still collected.
            ArrayList<BaiduMp3MusicFile> tempArray = new ArrayList<BaiduMp3MusicFile>();
            for(BaiduMp3MusicFile temp : baiduMp3MusicFiles) {
                for(int i = 0; i < ids.length; i++) {
                    if(ids[i] == temp.mIdInMusicInfo) {
                        tempArray.add(temp);
                        break;
                    }
                }
            }

            // Second pass removes each collected entry with List.remove(Object), which deletes the
            // first element equal to it.
            if(tempArray.size() > 0) {
                for(BaiduMp3MusicFile temp : tempArray) {
                    baiduMp3MusicFiles.remove(temp);
                }
            }
        } catch(Exception ex) {
            logger.d("+++playAll,exception");
        }
    }

    /**
     * Returns the ids in list order, for example entries with ids 7, 3, 7 give {7, 3, 7} with
     * duplicates kept. Null or empty input returns the shared zero-length emptyIdList, not a new
     * array.
     */
    public static long[] getSongIdList(List<BaiduMp3MusicFile> baiduMp3MusicFiles) {
        if(baiduMp3MusicFiles == null || baiduMp3MusicFiles.size() == 0)
            return emptyIdList;

        int len = baiduMp3MusicFiles.size();
        long[] ids = new long[len];
        for(int i = 0; i < len; i++) {
            ids[i] = baiduMp3MusicFiles.get(i).mIdInMusicInfo;
        }

        return ids;
    }

    public static final String FIRST_START_APP = "first_start_app";
    public static final int ID_FIRST_START_APP = -1;
    public static final String FIRST_HELP = "help_first_show";
    public static final int ID_FIRST_HELP_APP = -1;
    public static final String FIRST_OPEN_MUSIC_PLAYER = "first_open_player";
    public static final int ID_OPEN_MUSIC_PLAYER = -1;

    public static final String LAST_TAB = "last_tab";
    public static final int ID_TAB_TING_PLAZA = 0;
    public static final int ID_TAB_RADIO = 1;
    public static final int ID_TAB_MY_TING = 2;
    public static final int ID_TAB_OFFLINE_LIST = 3;

    /**
     * Uses the same "com.ixderex.mp3" preferences file as SHAREP_TING_MP3, and setIntPref writes to
     * it; changing the name in one place orphans stored values.
     */
    public static int getIntPref(Context context, String name, int def) {
        SharedPreferences prefs =
            context.getSharedPreferences("com.ixderex.mp3", Context.MODE_PRIVATE);
        return prefs.getInt(name, def);
    }

    /**
     * Writes to the same preferences file that getIntPref reads. commit() writes to storage
     * synchronously and blocks the calling thread, and its boolean result is ignored.
     */
    public static void setIntPref(Context context, String name, int value) {
        SharedPreferences prefs =
            context.getSharedPreferences("com.ixderex.mp3", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(name, value);
        ed.commit();
    }
    
    // url
    public static final String URL_PRE = "http://openapi.baidu.com/rest/2.0/music/";
    
    /**
     * Built by plain concatenation onto URL_PRE. It ends in '?' so query parameters can be
     * appended directly.
     */
    public static final String GET_SONG_DETAILS_URL = URL_PRE + "song/info?";
    
    /**
     * Shared by getSongIdList for every empty result. Being zero-length, it cannot be written
     * through by any caller.
     */
    private static final long[] emptyIdList = new long[0];
    public static final String PLAYLIST_TYPE = "playlist_type";

    public static final int PLAYLIST_TYPE_LOCAL = 0;
    public static final int PLAYLIST_TYPE_ONLINE = 1;
    public static final int PLAYLIST_TYPE_MYFAV = 2;
    public static final int PLAYLIST_TYPE_SEARCH = 3;
    public static final int PLAYLIST_TYPE_ONESHOT = 4;
    public static final int PLAYLIST_TYPE_RADIO = 5;

    public static final String PLAY_LIST_QUEUE = "play_list_queue";
    public static final String PLAY_HISTORY = "play_history";
    public static final String PLAY_CUR_POS = "play_cur_pos";
    public static final String PLAY_SEEK_POS = "play_seek_pos";
    public static final String ONE_SHOT = "one_shot";

    public static final String INTERNAL = "internal";
    public static final String EXTERNAL_ID = "external_id";

    /** Played in sequence from beginning to end */
    public static final int PLAY_MODE_NORMAL = 0;
    /** Repeats one track */
    public static final int PLAY_MODE_REPEAT_ONE = 1;
    /** Repeats the full playlist */
    public static final int PLAY_MODE_REPEAT_ALL = 2;
    /** Random play order */
    public static final int PLAY_MODE_SHUFFLE = 3;

    public static final String PLAY_MODE = "play_mode";
    
    public static final String ACTION_SCAN_FINISH="com.ixderex.mp3.android.ACTION_SCAN_FINISH";
    public static final String ACTION_BITMAP_READY="bitmap_ready";

    /**
     * buildLyricName treats a singer equal to this text the same as an empty singer.
     */
    public final static String UNKNOWN_STRING = "<unknown>";

    private static int defaultIndex = -1;

    /**
     * Returns "" only when both parts are empty. Otherwise the hyphen is always present, for
     * example ("Adele", "25") gives "Adele-25".
     */
    public static String buildAlbumImageName(String singer, String album) {
        if(StringUtils.isEmpty(singer) && StringUtils.isEmpty(album))
            return "";

        return singer + "-" + album;
    }

    /**
     * Probe order is the image directory with .jpg and then .png, then the parent of the music
     * directory with .jpg and then .png. The first existing regular file wins, and a directory
     * with a matching name does not count.
     */
    public static String getAlbumImagePath(String album) {
        if(StringUtils.isEmpty(album))
            return "";

        String tingPath = EnvironmentUtilities.getImageMusicPath();
        String newPath = tingPath + File.separator + album + ".jpg";
        File file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + album + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        // Parent directory is found by cutting at the last '/'. For example "/sdcard/ting/music"
        // becomes "/sdcard/ting", and "/sdcard/ting/25.jpg" is then checked.
        tingPath = EnvironmentUtilities.getTingMusicPath();
        if(StringUtils.isEmpty(tingPath))
            return "";

        int index = tingPath.lastIndexOf('/');
        if(index < 0)
            return "";

        tingPath = tingPath.substring(0, index);
        newPath = tingPath + File.separator + album + ".jpg";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + album + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        return "";
    }

    /**
     * Same as getAlbumImagePath(String), except the fallback directory is the folder holding the
     * given path, usually a song file. For example "/sdcard/a/b.mp3" makes it check
     * "/sdcard/a/<album>.jpg" and then .png.
     */
    public static String getAlbumImagePath(String path, String album) {
        if(StringUtils.isEmpty(album))
            return "";

        String tingPath = EnvironmentUtilities.getImageMusicPath();
        String newPath = tingPath + File.separator + album + ".jpg";
        File file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + album + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        // An empty path stops the search after the image directory, because there is no folder to
        // fall back to.
        if(StringUtils.isEmpty(path))
            return "";

        int index = path.lastIndexOf('/');
        if(index < 0)
            return "";

        tingPath = path.substring(0, index);
        newPath = tingPath + File.separator + album + ".jpg";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + album + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        return "";
    }

    /**
     * Only the .lrc extension is tried: first in the lyric directory, then in the folder of the
     * given path, for example "/sdcard/a/b.mp3" leads to "/sdcard/a/<lyricName>.lrc".
     */
    public static String getLyricPath(String path, String lyricName) {
        if(StringUtils.isEmpty(lyricName))
            return "";

        String tingPath = EnvironmentUtilities.getTingLyricPath();
        String newPath = tingPath + File.separator + lyricName + ".lrc";
        File file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        if(StringUtils.isEmpty(path))
            return "";

        int index = path.lastIndexOf('/');
        if(index < 0)
            return "";

        tingPath = path.substring(0, index);
        newPath = tingPath + File.separator + lyricName + ".lrc";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        return "";
    }

    /**
     * Fallback is the parent of the music directory rather than a song's folder. It returns ""
     * when the music path is empty or has no '/'.
     */
    public static String getLyricPath(String lyricName) {
        if(StringUtils.isEmpty(lyricName))
            return "";

        String tingPath = EnvironmentUtilities.getTingLyricPath();
        String newPath = tingPath + File.separator + lyricName + ".lrc";
        File file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        tingPath = EnvironmentUtilities.getTingMusicPath();
        if(StringUtils.isEmpty(tingPath))
            return "";

        int index = tingPath.lastIndexOf('/');
        if(index < 0)
            return "";

        tingPath = tingPath.substring(0, index);
        newPath = tingPath + File.separator + lyricName + ".lrc";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        return "";
    }

    /**
     * The singer is added only when it is non-empty and not UNKNOWN_STRING. For example ("Hello",
     * "<unknown>") gives "Hello" and ("Hello", "Bob") gives "Hello-Bob".
     */
    public static String buildLyricName(String song, String singer) {
        if(StringUtils.isEmpty(song) && StringUtils.isEmpty(singer))
            return "";

        StringBuffer buf = new StringBuffer();
        buf.append(song);
        if(!StringUtils.isEmpty(singer) && !singer.equals(MusicUtils.UNKNOWN_STRING)) {
            buf.append("-");
            buf.append(singer);
        }

        return buf.toString();
    }

    /** 
     * 构建查找路径
     */
    public static String buildFindPath(String singer, String album, String title, String mimeType) {
        // Empty singer or album parts are left out together with their hyphens, but the title is
        // always appended. For example ("A", "B", "T", null) gives "A-B-T.mp3" and ("", "", "T",
        // "flac") gives "T.flac".
        StringBuffer srcPathBuffer = new StringBuffer();
        if (!StringUtils.isEmpty(singer)) {
            srcPathBuffer.append(singer);
            srcPathBuffer.append("-");
        }

        if (!StringUtils.isEmpty(album)) {
            srcPathBuffer.append(album);
            srcPathBuffer.append("-");
        }

        srcPathBuffer.append(title);

        // mimeType is used verbatim as the file extension after a dot. An empty value falls back
        // to ".mp3".
        if (StringUtils.isEmpty(mimeType)) {
            srcPathBuffer.append(".mp3");
        } else {
            srcPathBuffer.append(".").append(mimeType);
        }

        return srcPathBuffer.toString();
    }

    public static String getLocalSongPath(String findPath) {
        if (StringUtils.isEmpty(findPath))
            return "";

        // Because the download directory is probed first, a file that exists in both places
        // resolves to the download copy.
        String songPath = getDownloadSongPath(findPath);

        // fall back to the music folder when the file is not in the download folder
        if (StringUtils.isEmpty(songPath))
            songPath = getMusicSongPath(findPath);

        return songPath;
    }

    /**
     * findPath is a bare file name such as one from buildFindPath, joined to the download
     * directory. A result is returned only for an existing regular file.
     */
    public static String getDownloadSongPath(String findPath) {
        if (StringUtils.isEmpty(findPath))
            return "";

        String tingPath = EnvironmentUtilities.getTingDownloadPath();
        String newPath = tingPath + File.separator + findPath;

        File file = new File(newPath);
        if (file != null && file.exists() && file.isFile()) {
            return newPath;
        }

        return "";
    }

    /**
     * Same check as getDownloadSongPath, against the music directory instead.
     */
    public static String getMusicSongPath(String findPath) {
        if (StringUtils.isEmpty(findPath))
            return "";

        String tingPath = EnvironmentUtilities.getTingMusicPath();
        String newPath = tingPath + File.separator + findPath;

        File file = new File(newPath);
        if (file != null && file.exists() && file.isFile()) {
            return newPath;
        }

        return "";
    }

    /**
     * Same probe order as getAlbumImagePath(String, String), using the singer name as the file
     * name with .jpg before .png.
     */
    public static String getSingerImagePath(String path, String singer) {
        if(StringUtils.isEmpty(singer))
            return "";

        String tingPath = EnvironmentUtilities.getImageMusicPath();
        String newPath = tingPath + File.separator + singer + ".jpg";
        File file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + singer + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        if(StringUtils.isEmpty(path))
            return "";

        int index = path.lastIndexOf('/');
        if(index < 0)
            return "";

        tingPath = path.substring(0, index);
        newPath = tingPath + File.separator + singer + ".jpg";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + singer + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        return "";
    }

    /**
     * Same probe order as getAlbumImagePath(String), with the singer name as the file name. The
     * fallback is the parent of the music directory.
     */
    public static String getSingerImagePath(String singer) {
        if(StringUtils.isEmpty(singer))
            return "";

        String tingPath = EnvironmentUtilities.getImageMusicPath();
        String newPath = tingPath + File.separator + singer + ".jpg";
        File file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + singer + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        tingPath = EnvironmentUtilities.getTingMusicPath();
        if(StringUtils.isEmpty(tingPath))
            return "";

        int index = tingPath.lastIndexOf('/');
        if(index < 0)
            return "";

        tingPath = tingPath.substring(0, index);
        newPath = tingPath + File.separator + singer + ".jpg";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        newPath = tingPath + File.separator + singer + ".png";
        file = new File(newPath);
        if(file != null && file.exists() && file.isFile())
            return newPath;

        return "";
    }
    
    /**
     * Shared output buffer for both time-format methods. timeFormatter appends into it, so each
     * call must reset it with setLength(0) before formatting, or the earlier output would be
     * prefixed to the result.
     */
    private static StringBuilder timeBuilder = new StringBuilder();

    private static Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

    private static final Object[] timeArgs = new Object[5];
    /**
     * Returns "0:00" for zero without loading any string resource. Other values use the short
     * format below one hour and the long format from 3600 seconds up.
     */
    public static String makeTimeString(Context context, long secs) {
        if (secs == 0) {
            return "0:00";
        }

        String durationformat = context.getString(secs < 3600 ?
                R.string.durationformatshort : R.string.durationformatlong);

        /*
         * Hours, total minutes, minutes, total seconds and seconds are all
         * passed to the format string.
         */
        timeBuilder.setLength(0);
        // Fills five arguments for the format string. For example secs = 3725 gives hours 1, total
        // minutes 62, minutes 2, total seconds 3725 and seconds 5. Which of them appear depends on
        // the chosen format resource.
        final Object[] timeArgs = MusicUtils.timeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        // toString returns the whole builder, which holds only this call's output because of the
        // reset above.
        return timeFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Same as makeTimeString but with "00:00" for zero and a radio-specific short format. For
     * example 75 seconds gives the arguments 0, 1, 1, 75, 15.
     */
    public static String makeTimeRadioString(Context context, long secs) {
        if (secs == 0) {
            return "00:00";
        }

        String durationformat = context.getString(secs < 3600 ?
                R.string.durationformatshortradio : R.string.durationformatlong);

        /*
         * Hours, total minutes, minutes, total seconds and seconds are all
         * passed to the format string.
         */
        timeBuilder.setLength(0);
        final Object[] timeArgs = MusicUtils.timeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        return timeFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Reads an integer from the system settings table and defaults to 0 when the key is absent.
     * The result is true only for exactly 1, and any other stored value gives false.
     */
    public static boolean isBaiduSystem(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "is_baidu_system", 0) == 1;
    }
}
