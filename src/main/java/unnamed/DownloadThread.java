/*
 * Downloads one song to storage on a background thread, resuming from a partial ".temp" file when
 * a non-empty one exists. run() gets the real file URL through SongDetailLoader and pickBestUrl,
 * sends an HTTP GET (with a Range header when resuming), creates the temp file through
 * createSaveFile for a fresh download, and streams the body in 4096-byte chunks. On end of stream
 * it renames the temp file to savePath/mFileName.postfix. Progress and status go to the download
 * database and to the Handler through updateStatus and postMessage, which also change the shared
 * DownloadInfo. The finally block releases the wake lock, shuts down the HTTP client, closes the
 * file, may delete the temp file and reports finalStatus.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import com.ixderex.mp3.android.download.DownloadController;
import com.ixderex.mp3.android.download.DownloadInfo;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载Thread
 * <p>
 * 支持断点续传
 */
public final class DownloadThread extends Thread {

    /** Logger */
    private MyLogger logger = MyLogger.getLogger("DownloadThread");

    /** HttpClient */
    private final DefaultHttpClient httpClient;

    /** Context */
    private Context context;

    /** 数据操作类< SQLite 的辅助工具类DatabaseHelper > */
    private DownloadDatabaseHelper dbHelper;

    /** DownloadInfo */
    private DownloadInfo downloadInfo;

    /** Handler */
    private Handler handler;

    /** DownLoadController */
    private DownloadController controller;

    /** 是否cancel标示 */
    boolean cancelRequested;

    /**
     * Each instance builds its own HTTP client, and run() shuts down that client's connection
     * manager in finally, so the client serves only one run.
     */
    public DownloadThread(Context context, DownloadInfo downloadInfo, Handler handler) {
        httpClient = AbstractHttpApi.createHttpClientSimple(context);
        this.context = context; // Context.
        // The helper is obtained by database file name and schema version 1; every row update in
        // run() and updateStatus goes through it.
        this.dbHelper = DownloadDatabaseHelper.getInstance(this.context, "TingMp3DB.db", 1); // 数据操作类< SQLite 的辅助工具类DatabaseHelper >
        this.downloadInfo = downloadInfo; // DownloadInfo
        this.handler = handler; // Handler.
        this.controller = DownloadController.getInstance(this.context);
    }

    /*
     * start run the download thread
     */
    @Override
    public final void run() {
        // Background priority keeps network reads and file writes from competing with the UI
        // thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // The finally block reports whatever value this holds, so a path that leaves without
        // assigning a status reports 491.
        int finalStatus = 491; // 初始化为未知错误
        String tempFile = ""; // 下载的临时文件
        String fileName = ""; // 文件名

        // FileOutputStream for writing the data
        FileOutputStream outputStream = null;

        // PowerManager.WakeLock
        PowerManager.WakeLock wakeLock = null;

        // downloadItemUri addresses this download's row directly and is used for the partial
        // updates inside run(); updateStatus instead uses the table URI with an "_id = "
        // selection.
        long downloadId = this.downloadInfo.mId;
        Uri downloadItemUri = ContentUris.withAppendedId(TingMp3DB.DownloadItemColumns.getContentUri(),
                this.downloadInfo.mId);
        logger.d("+++DownloadThread,run,id:" + downloadId);

        // HttpGet.
        HttpGet request = null;

        InputStream entityStream = null; // 下载流
        try {
            // Count the Bytes read
            int totalBytes = 0;
            // 可以唤醒CPU但是不能点亮屏幕的Wakelocks tag.
            wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
            wakeLock.acquire(); // 请求对WakeLock保持锁定.当再次调用release()释放锁定前,CPU可以保持唤醒.

            // continuingDownload becomes true only when a non-empty temp file is found; it then
            // decides the Range header, whether 206 or 200 is expected, and whether the header and
            // file setup for a new download is skipped.
            boolean continuingDownload = false; // 是否继续下载
            // Starting at 0 means the time condition of the first progress check passes at once,
            // so only the 4096-byte condition gates the first notification.
            long lastNotifyTime = 0; // 最后一次通知时间

            // 接收数据的byte数组
            byte data[] = new byte[4096];

            // The output file
            fileName = this.downloadInfo.mFileName;

            // A missing save path falls back to DownloadConfig.DEFAULT_SAVE_PATH and a missing
            // save name falls back to mFileName, so tempFile is savePath/saveName.temp.
            String savePath = this.downloadInfo.mSavePath;
            String saveName = this.downloadInfo.mSaveName;
            String postFix = this.downloadInfo.mPostFix;

            if (StringUtils.isEmpty(savePath)) {
                logger.d("++savepath is null");
                savePath = DownloadConfig.DEFAULT_SAVE_PATH;
                logger.d("+++savePath:" + savePath);
            }

            if (StringUtils.isEmpty(saveName)) { // 保存的文件名为空，就使用文件名fileName
                saveName = fileName;
            }

            // 临时文件
            tempFile = savePath + File.separator + saveName + ".temp";

            logger.d("+++check temp file,path:" + tempFile);
            if (StringUtils.isEmpty(tempFile)) { // 临时文件为空，
                finalStatus = 492; // 文件错误
                this.updateStatus(492);
                return; // 直接return
            }

            // 文件的总大小
            String contentLength = null;

            // Example: a temp file of 300000 bytes opens in append mode, sets totalBytes to 300000
            // and later sends "Range: bytes=300000-".
            File f = new File(tempFile); // 创建临时文件File
            if (f.exists()) { // 如果临时文件存在
                long fileLength = f.length(); // 文件大小
                logger.d("+++file exist,fileLength:" + fileLength);

                // A zero-length leftover holds nothing to resume, so it is removed and the
                // download proceeds as a fresh one.
                if (fileLength == 0) { // 文件大小为0
                    f.delete(); // 删除临时文件
                } else { // 文件大小非0
                    // 大于0的话，表示断点续传。
                    outputStream = new FileOutputStream(tempFile, true); // FilerOutputStream，续写模式

                    // totalBytes is an int, so the resume offset and the running byte count hold
                    // values up to Integer.MAX_VALUE.
                    totalBytes = (int) fileLength; // 下载的大小
                    continuingDownload = true; // 继续下载/断点续传。

                    // On resume, contentLength comes from the stored total instead of the response
                    // header; if the stored total is -1 it stays null, and on completion the total
                    // is then taken from the bytes received.
                    if (this.downloadInfo.mTotalBytes != -1) { // 总共的大小不为-1
                        contentLength = Long.toString(this.downloadInfo.mTotalBytes); // 记录下载的文件总大小
                    }
                }
            } else { // 临时文件不存在
                logger.d("+++file not exist,");
            }

            /*
             * 获取当前音乐文件的真实下载地址.
             */
            SongDetailLoader.SongDetailInfo songDetail;
            // A negative song id skips the detail lookup, and a missing detail ends the run with
            // status 500.
            if (this.downloadInfo.mSongId < 0) {
                songDetail = null;
            } else {
                songDetail = new SongDetailLoader(this.controller.context).getSongDetail(this.downloadInfo.mSongId);
            }
            if (songDetail == null) { // 没有获取到详情
                logger.d("+++getSongUrlInfo,get null SongDetail!!");
                finalStatus = 500;
                this.updateStatus(500);
                return;
            }

            // pickBestUrl returns null for a null or empty list, which ends the run with status
            // 500.
            SongDetailLoader.SongFileInfo songUrlDetail = pickBestUrl(songDetail.getUrls());
            if (songUrlDetail == null) { // 没有获取到
                logger.d("+++getSongUrlInfo,get null SongUrlDetail!!");
                finalStatus = 500;
                this.updateStatus(500);
                return;
            }

            // 文件的大小.
            this.downloadInfo.mTotalBytes = Long.parseLong(songUrlDetail.size);

            // 真实的下载地址（根据真实的url地址进行下载）
            String realUrl = songUrlDetail.link;

            // 歌词的下载地址
            if (StringUtils.isEmpty(this.downloadInfo.mLyricUrl)) { // 该字段为空，表示该媒体文件没有下载过
                // The lyric URL is filled only when empty, so a value already stored for this
                // download is kept.
                this.downloadInfo.mLyricUrl = songDetail.lyricLink;
            }
            // postFix_1 names the final file at completion even when mPostFix already held another
            // value, since mPostFix is only filled when empty.
            String postFix_1 = songUrlDetail.extension;

            logger.d("+++getSongUrlInfo,realUrl:" + realUrl + ",mInfo.mPostFix:" + this.downloadInfo.mPostFix);
            if (StringUtils.isEmpty(this.downloadInfo.mPostFix)) { // 根据url地址判断的后缀名
                this.downloadInfo.mPostFix = postFix_1;
            }

            logger.d("+++getSongUrlInfo,realUrl:" + realUrl + ",postFix:" + postFix_1);

            // HttpGet parses the string as a URI, and a literal space would make that parse throw.
            realUrl = StringUtils.replace(realUrl, " ", "%20"); // 使用%20表示空格
            logger.d("+++start download url;" + realUrl);

            request = new HttpGet(realUrl); // real url

            if (continuingDownload) { // 继续下载.
                // 断点续传 设置Range RANGE:bytes=[文件块的开始字节]-
                String range = "bytes=" + totalBytes + "-";
                // The Range header asks the server for the bytes after those already on disk; a
                // matching server answers 206.
                request.addHeader("Range", range);
            }

            // 执行请求，获取response.
            HttpResponse response = null;

            // ////////////////////// START CHECK THE REQUEST
            // VALIDITY//////////////////////

            try {
                // An IllegalArgumentException ends with 400 and leaves the reporting to the
                // finally block; an IOException ends with 495.
                response = this.httpClient.execute(request);
            } catch (IllegalArgumentException ex) {
                logger.d("+++Arg exception trying to execute request for " + realUrl + " : " + ex);
                finalStatus = 400;
                request.abort(); // 取消
                return;
            } catch (IOException ex) { // HTTP_DATA_ERROR
                finalStatus = 495;
                request.abort(); // 取消
                this.updateStatus(495);
                return;
            }

            // A 503 reply ends with 193 and is reported from the finally block.
            int statusCode = response.getStatusLine().getStatusCode();
            logger.d("+++response,statusCode:" + statusCode);

            // CHECK THE STATUS CODE AND FORWARD ANY ERROR
            if (statusCode == 503) {
                finalStatus = 193; // 等待重试
                request.abort(); // 取消
                finalStatus = 193;
                return;
            }

            // A redirect with a Location header ends with 193; without one, control reaches the
            // status check below, where a 3xx not accepted by isStatusError becomes 493.
            if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                logger.d("+++got HTTP redirect " + statusCode);

                Header header = response.getFirstHeader("Location");
                if (header != null) {
                    logger.d("+++Location :" + header.getValue());
                    try {
                        // Parsing both URIs checks that the Location value is a valid URI; a
                        // syntax error ends the run with 400.
                        new URI(realUrl).resolve(new URI(header.getValue())).toString();
                        finalStatus = 193;
                    } catch (URISyntaxException ex) {
                        logger.d("+++Couldn't resolve redirect URI " + header.getValue() + " for " + realUrl);
                        finalStatus = 400;
                        request.abort(); // 取消
                        finalStatus = 400;
                        return;
                    }

                    request.abort(); // 取消
                    this.updateStatus(193);
                    return;
                }
            }

            // A fresh download must get 200 and a resumed one must get 206; any other code leaves
            // through the mapping below.
            if (!continuingDownload && statusCode != HttpStatus.SC_OK || continuingDownload
                    && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                logger.d("+++http error " + statusCode + " for " + realUrl);

                // The checks run in order: codes accepted by isStatusError pass through as they
                // are, then 3xx gives 493, then a 200 on resume gives 412, and anything else gives
                // 494.
                if (DownloadConfig.isStatusError(statusCode)) {
                    finalStatus = statusCode;
                } else if (statusCode >= 300 && statusCode < 400) {
                    finalStatus = 493; // 未处理的重定向
                } else if (continuingDownload && statusCode == HttpStatus.SC_OK) {
                    finalStatus = 412; // 无法续传
                } else {
                    finalStatus = 494;
                }

                request.abort();
                return;
            }

            // /////////////////// START PROCESS THE RESPONSE
            // ......///////////////////

            logger.d("+++received response for " + realUrl + ",continuingDownload:" + continuingDownload);

            // 新的下载，读取响应头并创建保存文件
            if (!continuingDownload) {
                // Info about content length
                Header contentLengthHeader = null;
                // Only a fresh download reads Content-Length; a resumed one keeps the stored
                // total.
                contentLengthHeader = response.getFirstHeader("Content-Length");
                if (contentLengthHeader != null) {
                    contentLength = contentLengthHeader.getValue();
                }

                // FOR THE HEADERS TO CHECK BEFORE CREATING THE FILE
                String etag = null;
                String transferEncoding = null;
                String accept_ranges = null;

                Header accept_rangesHeader;
                // 断点续传只有在返回头信息中Accept-Ranges: bytes才起作用
                accept_rangesHeader = response.getFirstHeader("Accept-Ranges");
                // Accept-Ranges, Content-Disposition and Content-Location are read only for the
                // log lines below.
                if (accept_rangesHeader != null) {
                    accept_ranges = accept_rangesHeader.getValue();
                }

                String contentDisposition = null;
                Header contentDispositionHeader = null;
                contentDispositionHeader = response.getFirstHeader("Content-Disposition");
                if (contentDispositionHeader != null) {
                    contentDisposition = contentDispositionHeader.getValue();
                }

                String contentLocation2 = null;
                Header contentLocationHeader = null;
                contentLocationHeader = response.getFirstHeader("Content-Location");
                if (contentLocationHeader != null) {
                    contentLocation2 = contentLocationHeader.getValue();
                }

                Log.v("DownloadManager", "Accept-Ranges: " + accept_ranges);
                Log.v("DownloadManager", "Content-Disposition: " + contentDisposition);
                Log.v("DownloadManager", "Content-Length: " + contentLength);
                Log.v("DownloadManager", "Content-Location: " + contentLocation2);
                Log.v("DownloadManager", "Content-Type: " + response.getFirstHeader("Content-Type"));
                Log.v("DownloadManager", ("ETag: " + etag));
                Log.v("DownloadManager", ("Transfer-Encoding: " + transferEncoding));

                // 没有Content-Length，无法下载
                if (contentLength == null) {
                    // Without Content-Length the run stops with 411 before any new temp file is
                    // created.
                    finalStatus = 411;
                    return;
                }

                int fileSize_1 = 0;
                if (contentLength != null) {
                    // A non-numeric header makes Integer.parseInt throw NumberFormatException,
                    // which the RuntimeException handler turns into 491.
                    fileSize_1 = Integer.parseInt(contentLength);
                }

                // The content length is passed as the minimum free space; an empty path in the
                // result signals failure, and its status (498, 492 or 499) is reported.
                SaveResult generateSaveFileResult = this.createSaveFile(savePath, saveName, ".temp", fileSize_1);
                if (generateSaveFileResult.path == null || generateSaveFileResult.path.length() == 0) {
                    finalStatus = generateSaveFileResult.status;
                    request.abort(); // 取消

                    logger.d("+++generateSaveFile,error,status:" + finalStatus);
                    this.updateStatus(finalStatus);
                    return;
                }

                // The returned path may carry a "-<millis>" suffix when the name was already
                // taken, so tempFile is replaced, and the returned stream becomes the output.
                tempFile = generateSaveFileResult.path; // 新的tempFile
                outputStream = generateSaveFileResult.stream;
                logger.d("+++writing " + realUrl + " to " + tempFile);

                /*
                 * 更新postfix
                 */

                ContentValues cv = new ContentValues();
                // At this stage the row's _data still holds the plain file name; it gets the full
                // final path only after completion.
                cv.put("_data", fileName);
                cv.put("postfix", postFix_1);

                // contentLength is non-null here because the missing case returned above, so
                // length is the header value.
                int length = -1;
                if (contentLength != null) {
                    length = Integer.parseInt(contentLength);
                }

                cv.put("total_bytes", length);
                // The update targets the row URI with no selection, changing only this download's
                // row.
                this.dbHelper.update(downloadItemUri, cv, null, null);

                // 设置长度
                this.downloadInfo.mTotalBytes = length;

                logger.d("+++update postfix: " + postFix_1 + ",length: " + length);
            }

            try {
                // 从HttpEntity中获取InputStream.
                entityStream = response.getEntity().getContent();
            } catch (IOException ioex) {
                finalStatus = 495;
                request.abort(); // 取消
                this.updateStatus(495);
                return;
            }

            // allTime holds the byte count at the last notification; starting it at the resume
            // offset makes the threshold count only newly received bytes.
            int bytesRead = 0;
            // 上次通知时已下载的大小
            int allTime = totalBytes;

            // ////////////////////// START STREAM
            // PROCESSING//////////////////////

            while (true) {
                // A cancel() request (a pause) leaves the loop with 193, keeping the partial file
                // for a later run to resume.
                if (this.cancelRequested) {
                    finalStatus = 193;
                    break;
                }

                try {
                    // read fills up to 4096 bytes of data and returns -1 at the end of the stream.
                    bytesRead = entityStream.read(data);
                } catch (IOException ex) {
                    // Storing the bytes received so far lets updateStatus write the progress
                    // reached before the read error.
                    this.downloadInfo.mCurrentBytes = totalBytes;
                    logger.d("exception3 STATUS_HTTP_DATA_ERROR");
                    finalStatus = 495;
                    request.abort(); // 取消
                    this.updateStatus(495);
                    return;
                }

                // Example: savePath "/sdcard/music", mFileName "song" and postFix_1 "mp3" give
                // "/sdcard/music/song.mp3".
                if (bytesRead == -1) { // 下载完毕
                    // Uses the local savePath, which includes the DEFAULT_SAVE_PATH fallback
                    // applied earlier.
                    String realFileName = savePath + File.separator + this.downloadInfo.mFileName
                            + "." + postFix_1;

                    File tmpFile = new File(tempFile);
                    File realFile = new File(realFileName);

                    logger.d("+++success,rename temp:" + tempFile + ",to real:" + realFileName);

                    // When the final file already exists it is kept, the temp file is removed and
                    // isExist records that case.
                    if (realFile.exists()) { // 已经存在的话
                        tmpFile.delete(); // 删除临时文件.
                        this.downloadInfo.isExist = true; // 已经存在.
                    } else {
                        tmpFile.renameTo(new File(realFileName)); // 重命名
                        this.downloadInfo.isExist = false; // 不存在
                    }

                    logger.d("+++success,rename to:" + realFileName + ",postFix:" + postFix_1);
                    logger.d("+++success,content length:" + contentLength + ",downloadSize:" + contentLength);

                    ContentValues cv = new ContentValues();
                    cv.put("current_bytes", totalBytes);
                    // contentLength is null here only on a resume whose stored total was -1, so
                    // the total is set to the bytes received.
                    if (contentLength == null) {
                        cv.put("total_bytes", totalBytes);
                        this.downloadInfo.mTotalBytes = totalBytes;
                    }

                    /*
                     * 更新状态
                     */
                    this.downloadInfo.mCurrentBytes = totalBytes;
                    // The row's _data now holds the full final path; mData gets the same value so
                    // updateStatus(200) from finally writes it again.
                    cv.put("_data", realFileName);
                    cv.put("postfix", this.downloadInfo.mPostFix);
                    this.dbHelper.update(downloadItemUri, cv, null, null);

                    this.downloadInfo.mData = realFileName;
                    // break leads to the finally block, which reports 200 through updateStatus.
                    finalStatus = 200;
                    break;
                }

                // cancelRequested is checked again so a cancel arriving during the read writes no
                // more data.
                if (!this.cancelRequested) {
                    try {
                        // The stream opens lazily in append mode if neither the resume path nor
                        // createSaveFile supplied one.
                        if (outputStream == null) {
                            outputStream = new FileOutputStream(tempFile, true);
                        }
                        outputStream.write(data, 0, bytesRead);
                    } catch (IOException ex) {
                        logger.d("+++write file error,ex:" + ex.toString());

                        finalStatus = 492;
                        // Running out of space is told apart from other write errors only by the
                        // exception message text.
                        if ("No space left on device".equals(ex.getMessage())) {
                            finalStatus = 498; // 空间不足
                        }

                        this.updateStatus(finalStatus);
                        request.abort(); // 取消
                        return;
                    }
                }
                // ADD THE NEW DATA TO THE BYTE COUNTER
                totalBytes = totalBytes + bytesRead;
                long newClockTime = System.currentTimeMillis();

                // 下载超过4K并且距离上次通知超过1.5秒时通知进度
                if (((totalBytes - allTime) > 4096) && ((newClockTime - lastNotifyTime) > 1500)) {
                    logger.d("++++notify,," + "downloaded " + totalBytes + ",contentLength:" + contentLength);
                    this.downloadInfo.mCurrentBytes = totalBytes;
                    // This sends message 103 with the current status; postMessage first removes
                    // any queued 103, so only the newest progress message waits in the queue.
                    this.postMessage(103, this.downloadInfo.mStatus);

                    lastNotifyTime = newClockTime;
                    allTime = totalBytes;
                }

                // 再次检查一下，是否已经被取消了.
                if (this.downloadInfo.mStatus == 490) {
                    logger.d("++++canceled,url: " + this.downloadInfo.url);
                    finalStatus = 490;
                    request.abort(); // 取消
                    break;
                }

                // 检查是否暂停
                synchronized (this.downloadInfo) {
                    // 暂停状态下，修改状态,等待重试
                    if (this.downloadInfo.mControl == 1) { // 暂停
                        logger.d("++++paused " + this.downloadInfo.url);
                        finalStatus = 193;
                        request.abort(); // 取消
                        return;
                    }
                }
            } // end of while loop.

            // Only the cancel, 490 and success paths reach this point; the other exits return from
            // inside the loop.
            logger.d("++++download completed for " + this.downloadInfo.url);
            logger.d("currentbytes: " + this.downloadInfo.mCurrentBytes + ", mTotalBytes："
                    + this.downloadInfo.mTotalBytes);
        } catch (FileNotFoundException ex) {
            logger.d("+++FileNotFoundException for " + tempFile + " : " + ex);
            // This catches, for example, the append-mode FileOutputStream failing to open an
            // existing temp file.
            finalStatus = 492;
            // falls through to the code that reports an error

        } catch (RuntimeException ex) { // sometimes the socket code throws
                                        // unchecked
                                        // exceptions
            logger.d("+++Exception for id " + this.downloadInfo.mId + ",ex:" + ex);
            // Unchecked exceptions, such as a failed number parse, become the 491 status.
            finalStatus = 491;
            // falls through to the code that reports an error
        } finally {
            // now update all the variables about download status...
            // final download status should had already assigned at this point
            this.downloadInfo.mHasActiveThread = false;

            // Releasing here pairs with the acquire at the start, on every exit path including
            // early returns.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (this.httpClient != null) {
                // Shutting down the connection manager closes the connections of this thread's
                // private client.
                this.httpClient.getConnectionManager().shutdown();
            }

            // The stream may come from the resume path, createSaveFile or the lazy open in the
            // loop; a close failure is only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException ex) {
                    logger.d("+++Exception when closing the file after download : " + ex);
                    // nothing can really be done if the file can't be closed
                }
            }

            // The partial file is deleted only for statuses that DownloadConfig.isStatusError
            // accepts; other statuses keep it so a later run can resume with a Range request.
            if (!StringUtils.isEmpty(tempFile) && DownloadConfig.isStatusError(finalStatus)) {
                logger.d("+++delete tempFile,tempFile:" + tempFile + ",finalStatus:" + finalStatus);
                File f = new File(tempFile);
                if (f.exists()) {
                    f.delete();
                }
            }

            // Every exit from run(), normal or not, ends with this report of finalStatus to the
            // database and the Handler.
            this.updateStatus(finalStatus);
        }
    }

    /**
     * @param list
     * @return 选取最好的url
     */
    private static SongDetailLoader.SongFileInfo pickBestUrl(List<SongDetailLoader.SongFileInfo> list) {
        // The choice goes in three passes: the first entry with bitrate "128", else the first with
        // isUditionUrl "1", else the first entry. Example: bitrates [320, 128] pick the 128 entry;
        // [320 flagged "1", 192] pick the 320 entry.
        if (list == null || list.isEmpty()) {
            return null;
        }

        // 选择128K的
        for (SongDetailLoader.SongFileInfo url : list) {
            if (!StringUtils.isEmpty(url.bitrate)) {
                if (url.bitrate.equals("128")) { // 128
                    return url;
                }
            }
        }

        for (SongDetailLoader.SongFileInfo url : list) {
            if (!StringUtils.isEmpty(url.isUditionUrl)) {
                if (url.isUditionUrl.equals("1")) { // 试听url
                    return url;
                }
            }
        }

        // 其他的返回第一个
        return list.get(0);
    }

    /**
     * Requests cancellation of this download thread.
     */
    public final void cancel() {
        // The download loop reads this flag at the top of each pass and again before writing, so a
        // cancel ends with 193 after at most one more read.
        this.cancelRequested = true;
    }

    /**
     * update the download database and post a notify to the handler
     * 
     * @param status
     */
    private void updateStatus(int status) {
        // 更新数据库

        long now = System.currentTimeMillis();

        // On success the control column, the final path and the postfix are written; on statuses
        // accepted by isStatusError control becomes 2; otherwise the current control value is
        // kept.
        ContentValues contentValues = new ContentValues();
        logger.d("++notifyDownloadStatus,status:" + status + ",totalBytes:" + this.downloadInfo.mTotalBytes);

        if (status == 200) { // 下载成功
            contentValues.put("control", this.downloadInfo.mControl);
            contentValues.put("_data", this.downloadInfo.mData);
            contentValues.put("postfix", this.downloadInfo.mPostFix);
        } else {
            if (DownloadConfig.isStatusError(status)) {
                // 下载失败.
                contentValues.put("control", 2);
            } else {
                contentValues.put("control", this.downloadInfo.mControl);
            }
        }

        // Status, time, total and current bytes are written on every call, whatever the status.
        contentValues.put("status", status); // 状态
        contentValues.put("last_mod", now); // 最后一次修改时间.
        contentValues.put("total_bytes", this.downloadInfo.mTotalBytes); // totalbytes
        contentValues.put("current_bytes", Long.valueOf(this.downloadInfo.mCurrentBytes)); // currentBytes

        Uri uri = TingMp3DB.DownloadItemColumns.getContentUri();
        int downloadId = this.downloadInfo.mId;
        // The row is chosen by an "_id = " selection on the table URI built from mId.
        this.dbHelper.update(uri, contentValues, "_id = " + downloadId, null); // 跟新

        /* 下面是用来发通知的 */
        boolean isCompleted = (status == 200);
        boolean isError = DownloadConfig.isStatusError(status);
        // 完成或出错为104，否则为103
        int notifyMsg = (isCompleted || isError) ? 104 : 103;

        /*
         * 这里进行回调
         */
        long lastModified = System.currentTimeMillis();

        // The in-memory DownloadInfo is changed to match the database row, so listeners reading
        // msg.obj see the new status.
        if (this.downloadInfo != null) {
            this.downloadInfo.mStatus = status;
            this.downloadInfo.mLastMod = lastModified;

            // 错误类的重置控制位
            if (DownloadConfig.isStatusError(status)) {
                // Error statuses mark the thread inactive and set control to 2, the same value
                // just written to the database.
                this.downloadInfo.mHasActiveThread = false;
                this.downloadInfo.mControl = 2;
            }
        }

        // The posted message carries the reported status, not the status held before this call.
        this.postMessage(notifyMsg, status); // send notify to listeners
    }

    /**
     * post a notify message to the handler
     * 
     * @param message what
     * @param status
     */
    private void postMessage(final int message, final int status) {
        if (this.handler != null) {
            // Removing queued messages with the same code keeps at most one pending message of
            // each code, so the Handler sees only the newest.
            this.handler.removeMessages(message);
            Message m = this.handler.obtainMessage(message); // Obtains a Message
            // arg1 carries the download id and arg2 the status; obj is a reference to the shared
            // DownloadInfo, not a copy.
            m.arg1 = this.downloadInfo.mId; // 这里可以看出来，ids mId使用m.arg1来保存.
            m.arg2 = status; // status。
            m.obj = this.downloadInfo;
            this.handler.sendMessage(m);
        }
    }

    /*
     * 保存结果.带状态以及path的.
     */
    final class SaveResult {
        // 文件path
        String path;

        // stream
        FileOutputStream stream;

        // status
        int status;

        /**
         * A failed result carries an empty path, a null stream and an error status; a successful
         * one carries the path, an open stream and status 0.
         */
        public SaveResult(String path, FileOutputStream stream, int status) {
            this.path = path;
            this.stream = stream;
            this.status = status;
        }

    }

    /**
     * 
     * @param savePath
     * @param saveName
     * @param ext
     * @param minBytes
     * @return
     */
    private SaveResult createSaveFile(String savePath, String saveName, String ext, long minBytes) {

        // Free space is measured on the external storage root, not on savePath; the file is
        // created only after the storage, space and directory checks pass.
        logger.d("+++generateSaveFile,savePath:" + savePath + ",saveName:" + saveName + ",postFix:" + ext);

        /*
         * 手机内存卡状态,如果手机插入了SD卡,则Environment.getExternalStorageState()方法返回值为 MEDIA_MOUNTED
         */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 获得SD卡根目录
            String base = Environment.getExternalStorageDirectory().getPath();

            /*
             * StatFs，顾名思义，是指 statistics filesystem
             * 作用：利用StatFs获取JAVA层文件系统部分的统计数据
             */
            StatFs stat = new StatFs(base);

            long blockSize = stat.getBlockSize();

            // Four blocks are held back from the free count. Example: blockSize 4096 and 1004 free
            // blocks give 1000 × 4096 = 4,096,000 usable bytes, so a 5,000,000-byte file gets 498.
            long availableBlocks = stat.getAvailableBlocks() - 4;

            /*
             * 判断剩余的空间大小，是否值得下载
             */
            if (availableBlocks * blockSize < minBytes) {
                logger.d("+++download aborted - not enough free space");

                // 空间不足
                SaveResult saveResult = new SaveResult("", null, 498);
                return saveResult;
            }

            // 新建文件path.
            File newFilePath = new File(savePath);
            // mkdirs also creates any missing parent directories of the save path.
            if (!newFilePath.isDirectory() && !newFilePath.mkdirs()) {
                // A save path that is not a directory and cannot be created gives status 492.
                logger.d("+++download aborted - can't create base directory " + newFilePath.getPath());

                SaveResult saveResult = new SaveResult("", null, 492);
                return saveResult;
            }

            // 新建文件..
            base = newFilePath.getPath() + File.separator + saveName + ext;

            File file = new File(base);
            // An existing file of the same name is left alone; the new path becomes
            // name.temp-<millis>, which FileOutputStream then creates.
            if (file.exists()) {
                // 存在。

                Long ts = System.currentTimeMillis();

                base = base + "-" + ts;
            } else {
                try {
                    // A failure to create the file gives status 492.
                    file.createNewFile();
                } catch (IOException e) {
                    SaveResult saveResult = new SaveResult("", null, 492);
                    return saveResult;
                }
            }

            FileOutputStream output = null;
            try {
                // Append mode opens the new, empty file for writing from its start.
                output = new FileOutputStream(base, true);
            } catch (Exception e) {
                SaveResult saveResult = new SaveResult("", null, 492);
                return saveResult;
            }

            /*
             * 最终的路径.
             */
            SaveResult saveResult = new SaveResult(base, output, 0);
            return saveResult;

        } else { // no external storage
            logger.d("+++download aborted - no external storage");

            // External storage that is not mounted gives status 499, and no file or directory is
            // created.
            SaveResult saveResult = new SaveResult("", null, 499);
            return saveResult;
        }
    } // end of generateSaveFile.

}
