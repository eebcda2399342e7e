/*
 * Collects timing and song details for one playback at a time, turns them into query URLs, queues
 * the URLs and later sends them. beginPlayLog creates the current entry and returns its play id.
 * The connect, play and total-time callbacks update that entry only when they are given the same
 * id. buildPlayLogUrl turns the entry into a URL keyed by play id, queues it and clears the
 * current entry, and sendPlayLog then sends and removes the URL for that id. The single instance
 * and its static LogUtils come from the first getInstance call.
 */
package unnamed;

import android.content.Context;

import com.ixderex.mp3.android.player.StreamPlayer;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;

import java.util.HashMap;

public final class PlayLogManager
{
  static Context appContext;
  private static final MyLogger logger = MyLogger.getLogger("StreamPlayerLog");
  private static final boolean loggerEnabled = MyLogger.isLoggerEnable();
  private static PlayLogManager instance;
  private static long lastLogTime = 0L;
  private static int logCount = 0;
  private static LogUtils logUtils;
  private HashMap<Long, String> pendingLogs;
  public PlayLogEntry currentEntry = null;

  private PlayLogManager(Context context)
  {
    appContext = context;
    logUtils = LogUtils.createInstance(context);
  }

  /**
   * Only the context of the first call is kept, and later calls return the existing instance
   * whatever context they pass.
   */
  public static synchronized PlayLogManager getInstance(Context context)
  {
    if (instance == null)
      instance = new PlayLogManager(context);
    return instance;
  }

  public final long beginPlayLog(StreamPlayer.SongDetail2 songDetail)
  {
    long l;
    // -1 never matches an entry id, since ids start at 1, so callbacks given it do nothing.
    if (songDetail == null)
    {
      l = -1L;
    }
    else
    {
      PlayLogEntry entry = new PlayLogEntry();
      entry.songId = songDetail.songId;
      entry.singer = songDetail.author;
      entry.album = songDetail.albumTitle;
      entry.trackTitle = songDetail.title;
      // Replaces any entry not yet turned into a URL, and that entry's data is lost.
      this.currentEntry = entry;
      l = entry.playId;
    }
    return l;
  }

  public final void buildPlayLogUrl(long playId)
  {
    // Stale or unknown ids are ignored, and so is this id once its entry has been queued, because
    // currentEntry is then null.
    if ((this.currentEntry != null) && (playId == this.currentEntry.playId))
    {
      if (this.pendingLogs == null)
        this.pendingLogs = new HashMap<>();
      // at most 10 play logs are kept waiting to be sent
      if (this.pendingLogs.size() < 10)
      {
        String query = "";
        PlayLogEntry entry = this.currentEntry;
        if (entry != null)
        {
          // Fields are joined with "&" after a leading "&", with total time last and no trailing
          // separator, so the result can be appended directly to the common URL.
          StringBuilder builder = new StringBuilder("&").append(logUtils.getAction(1)).append("&");
          builder.append(logUtils.getSongUid(entry.songId)).append("&");
          builder.append(logUtils.getSongVersion(entry.songVersion)).append("&");
          builder.append(logUtils.getSinger(entry.singer)).append("&");
          builder.append(logUtils.getTrackTitle(entry.trackTitle)).append("&");
          builder.append(logUtils.getAlbum(entry.album)).append("&");
          builder.append(logUtils.getSuccess(!entry.failed)).append("&");
          builder.append(logUtils.getConnectTime(entry.connectTime)).append("&");
          builder.append(logUtils.getBeginTime(entry.beginTime)).append("&");
          builder.append(logUtils.getPlayTime(entry.playTime)).append("&");
          builder.append(logUtils.getFrom(entry.from)).append("&");
          builder.append(logUtils.getFrom2(entry.from2)).append("&");
          query = builder.append(logUtils.getTotalTime(entry.totalTime)).toString();
        }
        if (!StringUtils.isEmpty(query))
        {
          String commonUrl = logUtils.getCommonUrl();
          this.pendingLogs.put(playId, commonUrl + query);
          // Clearing makes later callbacks for this id do nothing, so the queued URL no longer
          // changes.
          this.currentEntry = null;
        }
      }
    }
  }

  public final void onConnectStart(long playId)
  {
    if ((this.currentEntry != null) && (playId == this.currentEntry.playId))
      this.currentEntry.connectStarted();
  }

  public final void onConnectEnd(long playId)
  {
    if ((this.currentEntry != null) && (playId == this.currentEntry.playId))
      this.currentEntry.connectEnded();
  }

  public final void onPlayBegin(long playId)
  {
    if ((this.currentEntry != null) && (playId == this.currentEntry.playId))
      this.currentEntry.playBegan();
  }

  public final void onPlayEnd(long playId)
  {
    if ((this.currentEntry != null) && (playId == this.currentEntry.playId))
      this.currentEntry.playEnded();
  }

  public final void setTotalTime(long playId, long totalTimeMillis)
  {
    if ((this.currentEntry != null) && (playId == this.currentEntry.playId))
      this.currentEntry.totalTime = totalTimeMillis / 1000L;
  }

  public final void sendPlayLog(long playId)
  {
    logger.d("++++sendPlayLog,playId;" + playId);
    if ((this.pendingLogs != null) && (this.pendingLogs.size() != 0))
    {
      String url = this.pendingLogs.get(playId);
      logger.d("++++sendPlayLog,url;" + url);
      // An id with no queued URL sends nothing, and after sending, the URL is removed so it is not
      // sent twice.
      if (!StringUtils.isEmpty(url))
      {
        logUtils.sendLog(url, "play");
        this.pendingLogs.remove(Long.valueOf(playId));
      }
    }
  }

  static final class PlayLogEntry
  {
    /**
     * Shared by all entries, so each new entry gets the next id, starting at 1.
     */
    private static long idCounter = 0L;
    public String album = "";
    /**
     * -1 means play never began, and playEnded resets it to 0, so with either value a further
     * playEnded adds nothing.
     */
    public long beginTime = -1L;
    public long connectStartTime = 0L;
    public long connectTime = 0L;
    public boolean failed;
    public String from = "";
    public String from2 = "";
    private long playId;
    public long playTime = 0L;
    public int state = 0;
    public String singer = "";
    public String songId;
    public String songVersion;
    public long totalTime = 0L;
    public String trackTitle = "";

    public PlayLogEntry()
    {
      idCounter += 1L;
      this.playId = idCounter;
      this.state = 0;
    }

    public final void connectStarted()
    {
      this.state = 1;
      this.connectStartTime = System.currentTimeMillis();
    }

    public final void connectEnded()
    {
      this.state = 2;
      if (this.connectStartTime > 0L)
      {
        long l = System.currentTimeMillis();
        // connect time in seconds, rounded
        if (l > this.connectStartTime)
          this.connectTime = ((l - this.connectStartTime + 500L) / 1000L);
        else
          this.state = 0;
        // failed is only cleared when a start time was recorded.
        this.failed = false;
      }
    }

    public final void playBegan()
    {
      this.beginTime = System.currentTimeMillis();
    }

    public final void playEnded()
    {
      if (this.beginTime > 0L)
      {
        long l = System.currentTimeMillis() - this.beginTime;
        // Each play span adds whole seconds, truncated, so 2999 ms adds 2, and repeated begin/end
        // pairs accumulate.
        if (l > 0L)
          this.playTime += l / 1000L;
        // Reset so that a second playEnded without a new playBegan does not count the same span
        // again.
        this.beginTime = 0L;
      }
    }
  }
}
