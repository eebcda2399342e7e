package com.ixderex.mp3.android.download.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixderex.mp3.android.utils.DefaultCnToSpell;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.PreferencesController;

import java.util.ArrayList;

/**
 * Contract for the TingMp3 authority: column names, status codes and content URIs for each table.
 */
public class TingMp3DB {

	public static final String AUTHORITY = "TingMp3";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public static final String UNKNOWN_STRING = "<unknown>";

    /**
     * Column names here must match the columns created in DownloadDatabaseHelper.createTable.
     */
    public static final class DownloadItemColumns implements BaseColumns {
    	/** The absolute path of the download.<P>Type: TEXT</P> */
    	public static final String _DATA = "_data";
    	
        /** The song download url.<P>Type: TEXT</P> */
        public static final String URL = "url";
        
        /** A md5 String represents the song download url.<P>Type: TEXT</P> */
        public static final String URL_MD = "url_md";
        
        /** The singer image url.<P>Type: TEXT</P> */
        public static final String SINGER_IMG = "singer_img";
        
        /** The lyric download url.<P>Type: TEXT</P> */
        public static final String LYRIC_URL = "lyric_url";
        
        public static final String TRACK_TITLE = "track_title";
        public static final String ARTIST = "artist";
        public static final String ALBUM = "album";
        
        /** The file extension.<P>Type: TEXT</P> */
        public static final String POSTFIX = "postfix";
        
        /** The total size to download in byte.<P>Type: INTEGER</P> */
        public static final String TOTAL_BYTES = "total_bytes";
        
        /** The downloaded size in byte.<P>Type: INTEGER</P> */
        public static final String CURRENT_BYTES = "current_bytes";

        /** Save path of this file. */
        public static final String SAVE_PATH = "save_path";

        /** File name saved. */
        public static final String SAVE_NAME = "save_name";
        
        /** File name. */
        public static final String FILE_NAME = "file_name";        
        
        /** Visibility of the download */
        public static final String VISIBILITY = "visibility";
        
        /** Control for allowing pause actions. */
        public static final String CONTROL = "control";

        /** The last download status for this download. <P>Type: INTEGER</P> */
        public static final String STATUS = "status";
    
        /** Time added. <P>Type: INTEGER</P> */
        public static final String ADDED_TIME = "added_time";
        
        /** Last modification time. <P>Type: INTEGER</P> */
        public static final String LAST_MOD = "last_mod";
        
        /** Is media scanned by MediaScanner. */
        public static final String MEDIA_SCANNED = "scanned";
        
        /** Song id*/
        public static final String SONG_ID = "song_id";
        
        // Visibility 
        public static final int VISIBILITY_VISIBLE = 0;
       
        /**
         * Visibility values stored in the visibility column.
         */
        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

        /**
         * Hidden downloads use a different value from VISIBILITY_VISIBLE, which is 0.
         */
        public static final int VISIBILITY_HIDDEN = 2;
        
        // Control
        
        /** 
         * Control to permit the downloader to run */
        public static final int CONTROL_RUN = 0;
        
        /**
         * Control to prevent the downloader to run 
         */
        public static final int CONTROL_PAUSED = 1;
        
        /**
         * The download was paused automatically after an error
         */
        public static final int CONTROL_ERROR_AUTO_PAUSED = 2;

        /**
         * Constant for values of {@link #STATUS} : this download is pending
         */
        public static final int STATUS_PENDING = 190;

        /**
         * Constant for values of {@link #STATUS} : this download is running
         */
        public static final int STATUS_RUNNING = 192;
       
        /**
         * This download has started and partially completed but the download was stopped.
         */
        public static final int STATUS_RUNNING_PAUSED = 193;
        
        /**
         * This download is pending but paused.
         */
        public static final int STATUS_PENDING_PAUSED = 191;
               
        /**
         * This download has completed.
         */
        public static final int STATUS_SUCCESS = 200;
               
        /**
         * This request couldn't be parsed.
         */
        public static final int STATUS_BAD_REQUEST = 400;
        /**
         * Values equal to the matching DownloadManager constants; change them together.
         */
        public static final int STATUS_LENGTH_REQUIRED = 411;
        public static final int STATUS_PRECONDITION_FAILED = 412;

        /**
         * This download was canceled
         */
        public static final int STATUS_CANCELED = 490;

        public static final int STATUS_UNKNOWN_ERROR = 491;
       
        /**
         * This download couldn't be completed because of a storage issue.
         * Use the more specific {@link #STATUS_INSUFFICIENT_SPACE_ERROR} and {@link #STATUS_DEVICE_NOT_FOUND_ERROR}
         * when appropriate.
         */
        public static final int STATUS_FILE_ERROR = 492;

        /**
         * This download couldn't be completed because of an HTTP redirect response that the download
         * manager couldn't handle
         */
        public static final int STATUS_UNHANDLED_REDIRECT = 493;

        /**
         * This download couldn't be completed because of an unspecified unhandled HTTP code.
         */
        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

        /**
         * This download couldn't be completed because of an error receiving or processing data at the
         * HTTP level.
         */
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        /**
         * There was an error with the HTTP request or response.
         */
        public static final int STATUS_HTTP_EXCEPTION = 496;

        /**
         * This download couldn't be completed because there were too many redirects.
         */
        public static final int STATUS_TOO_MANY_REDIRECTS = 497;

        /**
         * This download couldn't be completed due to insufficient storage space.
         */
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

        /**
         * This download couldn't be completed because no external storage device
         * was found.
         */
        public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;
        
        /**
         * The request was received but could not be accepted by the server.
         */
        public static final int STATUS_NOT_ACCEPTABLE = 406;
        
        /**
         * Status code stored when the request comes from a foreign IP.
         */
        public static final int STATUS_FOREIGN_IP = 501;
        
        /**
         * The requested resource was unavailable.
         */
        public static final int STATUS_URL_NOT_FOUND = 500;
        
        /**
         * Fake Http result status code
         */
        public static final int STATUS_BASE_1 = 100;
        /**
         * Base values for status codes made up in place of real HTTP results.
         */
        public static final int STATUS_BASE_2 = 300;
        
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI+"/"+"download");
        }
    }
	
	// 音乐文件的子表
    public static final class MusicPathColumns implements BaseColumns {               
        /** info: save_path.<P>Type: TEXT</P> */
    	public static final String SAVE_PATH = "save_path";
    	
    	/** info: number of song.<P>Type: INTEGER</P> */
    	public static final String NUMBER_OF_TRACKS = "number_of_tracks";    	

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI+"/"+"local/musicpath");
        }
    }

    /**
     * Columns of the local music table; several names match MediaStore audio columns.
     */
    public static final class MusicInfoColumns implements BaseColumns {
        /** info: absolute path on disk.<P>Type: TEXT</P> */
        public static final String DATA = "_data";
        
        /** info: display file name. <P>Type: TEXT</P> */
    	public static final String DISPLAY_NAME = "_display_name";

        /** info: file size in bytes.<P>Type: INTEGER</P> */
        public static final String SIZE = "_size";

        /** info: audio mime type. <P>Type: TEXT</P> */
        public static final String MIME_TYPE = "mime_type";

        /** info: audio title.<P>Type: TEXT</P> */
        public static final String TITLE = "title";

        /** info: audio title key used for sort.<P>Type: TEXT</P> */
        public static final String TITLE_KEY = "title_key";
        
        /** info: date file added to library.<P>Type: INTEGER</P> */
        public static final String DATE_ADDED = "date_added";

        /** info: date most recent modification to file.<P>Type: INTEGER</P> */
        public static final String DATE_MODIFIED = "date_modified";

        /** info: position of audio in album.<P>Type: INTEGER</P> */
        public static final String TRACK = "track";
        
        /** info: audio year.<P>Type: INTEGER</P> */
        public static final String YEAR = "year";
        
        /** info: duration in milliseconds.<P>Type: INTEGER</P> */
        public static final String DURATION = "duration";

        /** info: bookmark position.<P>Type: INTEGER</P> */
        public static final String BOOKMARK = "bookmark";
        
        /** info: artist name.<P>Type: TEXT</P> */
        public static final String ARTIST = "artist";
        
        /** info: artist name key used for sort.<P>Type: TEXT</P> */
        public static final String ARTIST_KEY = "artist_key";
        
        /** info: artist image path.<P>Type: TEXT</P> */
        public static final String ARTIST_IMAGE = "artist_image";
        
        /** info: composer name.<P>Type: TEXT</P> */
        public static final String COMPOSER = "composer";
        
        /**
         * Album artist name column, stored as TEXT.
         */
        public static final String ALBUM_ARTIST = "album_artist";

        /** info: album name.<P>Type: TEXT</P> */
        public static final String ALBUM = "album";
        
        /** info: album name key used for sort.<P>Type: TEXT</P> */
        public static final String ALBUM_KEY = "album_key";
        
        /** info: album art path.<P>Type: TEXT</P> */
        public static final String ALBUM_ART = "album_art";
        
        /** info: album image path.<P>Type: TEXT</P> */
        public static final String ALBUM_IMAGE = "album_image";        
         
        /** info: if is played.<P>Type: TEXT</P> */
        public static final String IS_PLAYED = "is_played";
        
        /** info: play count.<P>Type: INTEGER</P> */
        public static final String PLAY_TIMES = "play_times";
        
        /** info: last play time.<P>Type: INTEGER</P> */
        public static final String LAST_PLAYTIME = "last_playtime";
        
        /**
         * Column flagging a lossless file.
         */
        public static final String IS_LOSSLESS = "is_lossless";
        
        /** info: save path.<P>Type: TEXT</P> */
        public static final String SAVE_PATH = "save_path";
        
        /** info: MediaStore id <P>Type: INTEGER</P> */
        public static final String MEDIASTORE_ID = "mediastore_id";
        
        /**
         * Column holding the lyric file path.
         */
        public static final String LYRIC_PATH = "lyric_path";
        
        /**
         * Where the track came from; holds one of the FROM_ values below.
         */
        public static final String DATA_FROM = "data_from";

        public static final int FROM_LOCAL = 0;
        
        public static final int FROM_DOWNLOAD_LIST = 1;
        
        public static final int FROM_DOWNLOAD_SEARCH = 2;
        
        public static final int FROM_DOWNLOAD_PLAY = 3;
        
        public static final int FROM_PLAY_LIST = 4;
        
        public static final int FROM_PLAY_SEARCH = 5;

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI+"/"+"local/musicInfo");
        }
    }
    
    public static Uri getMusicMergeUri() {
      return Uri.parse(CONTENT_URI+"/"+"music_merge");
  }
    
    public static final  class ArtistColumns implements BaseColumns{
    	/** info: artist name.<P>Type: TEXT</P> */
    	public static final String ARTIST = "artist";

        /** info: artist name key used for sort.<P>Type: TEXT</P> */
        public static final String ARTIST_KEY = "artist_key";
    	
    	/** info: track count.<P>Type: INTEGER</P> */
    	public static final String NUMBER_OF_TRACKS = "number_of_tracks";
    	
    	/** info: artist images path.<P>Type: TEXT</P> */
    	public static final String ARTIST_IMAGE = "artist_image";

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI+"/"+"local/artist");
        }
    }
    
    public static final  class AlbumColumns implements BaseColumns{
    	/** info: album name.<P>Type: TEXT</P> */
    	public static final String ALBUM= "album";

        /** info: album name key used for sort.<P>Type: TEXT</P> */
        public static final String ALBUM_KEY = "album_key";
    	
    	/** info: song count.<P>Type: INTEGER</P> */
    	public static final String NUMBER_OF_TRACKS = "number_of_tracks";
    	
    	/** info: album images.<P>Type: TEXT</P> */
    	public static final String ALBUM_IMAGE = "album_image";
    	
    	/** Info: artist name. */
    	public static final String ARTIST = "artist";
    	

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI+"/"+"local/album");
        }

    }
    
    public static final class CacheItemColumns implements BaseColumns {
    	
    	public static final String URL = "url";
    	public static final String CACHE_NAMES = "cache_names";
    	public static final String CACHE_SIZES = "cache_sizes";
    	public static final String DOWNLOAD_SIZE = "download_size";
    	public static final String TOTAL_CACHE_SIZE = "total_cache_size";
    	public static final String CONTENT_SIZE = "content_size";
    	public static final String COMPLETED = "completed";    	
    	public static final String STARTUP_TIME = "startup_time"; 
    	public static final String ENDDOWN_TIME = "enddown_time";
    	public static final String URL_MD = "url_md";
    	public static final String FILE_NAME = "file_name";

        /** The file extension.<P>Type: TEXT</P> */
        public static final String POSTFIX = "postfix";
    	
        /** Save directory for songs. */
        public static final String SAVE_PATH = EnvironmentUtilities.getTingMusicPath()+EnvironmentUtilities.SYSTEM_SEPARATOR;

        /** File name saved. */
        public static final String SAVE_NAME = "save_name";
        
        public static final String TEMP_PATH = "temp";        
        
        /** Cache path for cached songs */
        public static final String CACHE_PATH = EnvironmentUtilities.getTingMusicCachePath()+EnvironmentUtilities.SYSTEM_SEPARATOR;   
        
        /** Cache path for online temporary songs */
        public static final String ONLINE_TEMP_CACHE_PATH = EnvironmentUtilities.getTingMusicOnlineCachePath()+EnvironmentUtilities.SYSTEM_SEPARATOR;
        
        /**
         * Separator used to join several values, such as cache names, into one column.
         */
        public static final String SEPARATOR = ";";
        
        /** Is media scanned by MediaScanner. */
        public static final String SCANNED = "scanned";
        
        /** record several songs when a batch delete was executed*/
        public static final String DELETE_NAMES = "delete_names";
        
        /**
         * Album, singer and song column names for cached items.
         */
        public static final String ALBUM = "album";
        public static final String SINGER = "singer";
        public static final String SONG = "song";

        public static Uri getContentUriForTotal() {
            return Uri.parse(CONTENT_URI+"/"+"total_cache");
        }
        
        public static Uri getCacheItemsUri() {
            return Uri.parse(CONTENT_URI+"/"+"cache_items");
        }
    }
    
    public static final class  FavDataColumns implements BaseColumns {
    	/** fav: What user fav.<P>Type: INTEGER</P> */
    	public static final String TYPE = "type";
    	
    	/**
    	 * Column holding the favourited data.
    	 */
    	public static final String FAV_DATA = "data";
        
    	public static Uri getFavDataUri() {
            return Uri.parse(CONTENT_URI+"/"+"fav_datas");
        }
    }
    
    public static final class  GisDataColumns implements BaseColumns {
    	/** info: ADDED_TIME is the time the record was added.<P>Type: LONG</P> */
    	public static final String ADDED_TIME = "added_time";
    	
    	/** info: GIS data.<P>Type: TEXT</P> */
    	public static final String GIS_DATA = "gis_data";
        
    	public static Uri getGisDataUri() {
            return Uri.parse(CONTENT_URI+"/"+"gis_datas");
        }
    }
    
    public static final class  LogDataColumns implements BaseColumns {
    	/** info: ADDED_TIME is the time the record was added.<P>Type: LONG</P> */
    	public static final String ADDED_TIME = "added_time";
    	
    	/** info: log data.<P>Type: TEXT</P> */
    	public static final String LOG_DATA = "log_data";

    	/** info: log action is the action name.<P>Type: TEXT</P> */
    	public static final String ACTION = "action";
    	
    	public static Uri getLogDataUri() {
            return Uri.parse(CONTENT_URI+"/"+"log_datas");
        }
    }

	/**
	 * Converts names to "keys" that can be used by fast scroller and section
	 * header.
	 * 
	 * @param name
	 *            The artist or album name.
	 * @return The "key" for the given name.
	 */
	public static String keyFor(String name) {
		// Set the key to the empty string for null or empty names.
		String key = "";

		// Null or empty names give "" so every row still sorts under one key; other names go
		// through the spelling conversion.
		if (name != null && name.length() > 0) {
			key = DefaultCnToSpell.cnToSpell(name);
		}

		return key;
	}
	
	public static String filterSizeAndDirs(Context context){
		PreferencesController controller = PreferencesController
				.getPreferences(context);
		StringBuilder where = new StringBuilder();
		// filter size
		long currentFilterSizeBytes = controller.getFilterSize() * 1024L; // kb
		where.append(MusicInfoColumns.SIZE)
				.append(" >= ").append(currentFilterSizeBytes).append(" ");

		// filter folder
		ArrayList<String> paths = controller.getFilterPaths();

		// Without filter paths only the size condition is returned.
		if (paths != null && paths.size() > 0) {
			where.append(" AND ");
			where.append(MusicInfoColumns.SAVE_PATH)
					.append(" NOT IN (");

			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i);
				where.append(DatabaseUtils.sqlEscapeString(path));
				if (i != (paths.size() - 1)) {
					where.append(",");
				}
			}

			where.append(") ");

		}
		return where.toString();
	}
}
