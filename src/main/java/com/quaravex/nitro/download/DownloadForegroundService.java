/*
 * Runs the download held by APIManager inside a foreground service. onStartCommand takes the
 * download action's response code and starting byte count, then runs downloadFile on a new thread.
 * downloadFile checks free space, streams the response body into the target file, and about once a
 * second updates the notification and posts a progress event. Pause and cancel actions arrive on
 * later commands and only set volatile flags that the copy loop checks. When the loop ends,
 * onDownloadHalted reports the outcome through APIManager, and onDownloadFinished clears state and
 * stops the service. Timeout and socket errors instead pause, wait a second and resume the same
 * request.
 */
package com.quaravex.nitro.download;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.FileUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.NotificationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class DownloadForegroundService extends Service {
  /**
   * Notification id used for the per-second progress updates.
   */
  public static int NOTIFICATION_FOREGROUND_SERVICE = 101;
  public static String INITIAL_BYTES_KEY = "initial_bytes";
  public static String RESPONSE_CODE_KEY = "responseCode";
  public static String CANCEL_ACTION = "cancel";
  public static String PAUSE_ACTION = "pause";
  public static String PAUSE_SERVICE_ACTION = "pause_service";
  public static String CANCEL_SERVICE_ACTION = "cancel_service";
  public static String DOWNLOAD_ACTION = "download";
  private static final String LOG_TAG = "DownloadForegroundService";
  private NotificationManager mNotificationManager;
  private NotificationCompat.Builder mBuilder;
  private int mPreviousPercentDownloaded = 0;
  private APIManager.DownloadOperation mCurrentDownload;
  /**
   * Written by onStartCommand and read by the download thread, hence volatile.
   */
  private volatile boolean mShouldPause;
  private volatile boolean mShouldCancel;

  /**
   * Hold the last download command's extras until the worker thread reads them.
   */
  private int mResponseCode = -1;
  private long mInitialBytes = 0;

  public static void startDownloadService(Context context, int responseCode, long initialBytes, String operationToDo) {
    Intent serviceIntent = getDownloadServiceIntent(context, responseCode, initialBytes, operationToDo);
    // On API 26 and later the service must go foreground; onCreate does so only when a current
    // download with a request exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      context.startForegroundService(serviceIntent);
    else
      context.startService(serviceIntent);
  }

  public static Intent getDownloadServiceIntent(Context context, int responseCode, long initialBytes, String operationToDo) {
    Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
    // The action picks the onStartCommand branch; the extras are read only for DOWNLOAD_ACTION.
    serviceIntent.setAction(operationToDo);
    serviceIntent.putExtra(RESPONSE_CODE_KEY, responseCode);
    serviceIntent.putExtra(INITIAL_BYTES_KEY, initialBytes);

    return serviceIntent;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mNotificationManager = NotificationUtils.getManager();

    mCurrentDownload = APIManager.getInstance().getCurrentDownload();
    mBuilder = NotificationUtils.getNotificationBuilder();

    if (mCurrentDownload != null && mCurrentDownload.getDownloadRequest() != null) {
      Notification notification = NotificationUtils.getProgressNotification(mBuilder,
          mCurrentDownload.getDownloadRequest().getNotification(),
          mCurrentDownload.getDownloadRequest().getNotificationTitle(),
          mCurrentDownload.getDownloadRequest().getContentType());

      // The notification text comes from the current request.
      startForeground(NotificationUtils.NOTIFICATION_ID_DOWNLOAD, notification);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    LoggerManager.info(LOG_TAG, "In onDestroy");
  }

  private void downloadFile(int responseCode, long initialBytes) {
    InputStream is = null;
    OutputStream os = null;

    try {
      // Reads 2048-byte chunks through a 32 KB input buffer and writes through an 8 KB output
      // buffer.
      byte[] data = new byte[2048];
      int BUFFER_SIZE_IN = 32 * 1024;
      int BUFFER_SIZE_OUT = 8 * 1024;

      ResponseBody responseBody = APIManager.getInstance().getDownloadResponseBody();
      // The body holds only the remaining bytes, so the total adds what is already on disk: 600
      // bytes done plus a 400-byte body gives 1000.
      long totalDownloadSizeBytes = responseBody.contentLength() + initialBytes;

      final boolean isSavedExternal = mCurrentDownload.getDownloadRequest().isSavedExternal();

      // Failure codes are -20 for read-only external storage and -10 for too little space; each
      // reports failure and stops the service.
      if (isSavedExternal && Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
        proceedDownloadFailure(-20);
        return;
      } else if (FileUtils.sdCardExists()) {
        if (!FileUtils.checkStorageAvailabilityWhenSDCardExist(isSavedExternal, totalDownloadSizeBytes)) {
          proceedDownloadFailure(-10);
          return;
        }
      } else {
        File dataFileDir = FileUtils.getFileDirectory(isSavedExternal);
        if (FileUtils.getFileFreeSpace(dataFileDir) < FileUtils.getRequiredSpaceBeforeInstallation(totalDownloadSizeBytes, isSavedExternal)) {
          proceedDownloadFailure(-10);
          return;
        }
      }

      // read
      is = new BufferedInputStream(responseBody.byteStream(), BUFFER_SIZE_IN);

      File fileToDownload = FileUtils.createDownloadFile(mCurrentDownload.getDownloadRequest());

      LoggerManager.debug("Download to file : %s", fileToDownload.getAbsolutePath());

      // write
      os = new BufferedOutputStream(new FileOutputStream(fileToDownload, initialBytes != 0), BUFFER_SIZE_OUT);

      long total = initialBytes;
      int count;
      int multiplier = 1;
      long timeCurrent;
      long timeStart = System.currentTimeMillis();
      // Starting percent, e.g. 250 of 1000 bytes gives 25.
      final int percentDownloaded = (int) ((initialBytes * 100) / totalDownloadSizeBytes);

      EventBus bus = EventBus.getDefault();
      FileDownloadingProgressEvent progressEvent = new FileDownloadingProgressEvent(percentDownloaded, mCurrentDownload.getDownloadRequest().getArticleId(), totalDownloadSizeBytes, initialBytes);

      String messageToDownloadNotification = LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_install_download_inProgress);

      // The read happens before the flags are checked, so the chunk read in the pass that sees a
      // flag is not written.
      while ((count = is.read(data)) != -1 && !mShouldCancel && !mShouldPause) {
        total += count;

        timeCurrent = System.currentTimeMillis();

        // 1000 => 1 sec
        if (timeCurrent - timeStart > multiplier * 1000) {
          // E.g. 750 of 1000 bytes gives 75.
          int percentDownloadedFromTotalSize = (int) ((total * 100) / totalDownloadSizeBytes);

          LoggerManager.debug("Download article id %s with progress %s", mCurrentDownload.getDownloadRequest().getArticleId(), percentDownloadedFromTotalSize);

          progressEvent.setProgress(percentDownloadedFromTotalSize);
          progressEvent.setCurrentSize(total);

          mBuilder.setContentText(messageToDownloadNotification);
          mBuilder.setProgress(100, percentDownloadedFromTotalSize, false);
          Notification notification = mBuilder.build();
          mNotificationManager.notify(NOTIFICATION_FOREGROUND_SERVICE, notification);

          // The same event object is reposted with updated fields each time.
          bus.post(progressEvent);
          multiplier++;
        }

        os.write(data, 0, count);
      }

      os.flush();
      os.close();
      is.close();

      // Cancel deletes the partial file and posts 0%; pause keeps the partial file as is.
      if (mShouldCancel) {
        fileToDownload.delete();
        progressEvent.setProgress(0);
        bus.post(progressEvent);
      } else {
        fileToDownload.setExecutable(true, false); //everyone can execute
        fileToDownload.setReadable(true, false); //everyone can read
        // Clears write permission for everyone, then grants it back to the owner only.
        fileToDownload.setWritable(false, false);
        fileToDownload.setWritable(true, true); //only the owner can write
      }

    } catch (Throwable e) {
      closeQuietly(os);
      closeQuietly(is);
      if (APIManager.isTimeOutException(e) || e instanceof SocketException) {
        // The request is saved first because onDownloadFinished nulls mCurrentDownload before the
        // resume.
        DownloadRequest oldRequest = mCurrentDownload.getDownloadRequest();
        APIManager.getInstance().pauseDownload(mCurrentDownload.getDownloadRequest());
        onDownloadFinished();
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }

        APIManager.getInstance().resumeDownload(oldRequest);

        // Network errors return here without onDownloadHalted; the resumed request takes over.
        return;
      }
      if (mCurrentDownload != null) {
        APIManager.getInstance().onDownloadFailed(null, e, mCurrentDownload.getDownloadRequest(), responseCode);
      }
      // mCurrentDownload is now null, so the onDownloadHalted call below only repeats
      // onDownloadFinished.
      onDownloadFinished();
    }
    onDownloadHalted(responseCode);
  }

  private static void closeQuietly(Closeable closeable) {
    // Null is skipped and any close exception is ignored, so cleanup in the catch cannot throw.
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (Exception ignored) {
    }
  }

  private void onDownloadHalted(final int responseCode) {
    int code;
    if (mCurrentDownload != null) {

      // The flags are read before onDownloadFinished resets them. A full run ends the DOWNLOADING
      // state, runs post-processing and passes responseCode. A pause or cancel skips both and
      // reports 200.
      if (!mShouldCancel && !mShouldPause) {
        code = responseCode;

        Library.getStateManager().finishOperation(mCurrentDownload.getDownloadRequest().getArticleData(), ArticleState.DOWNLOADING);

        postProcessDownload();
      } else code = 200;

      APIManager.getInstance().notifyCallback(mCurrentDownload.getDownloadRequest(), mCurrentDownload.getCall(), null, null, code);
    }

    onDownloadFinished();
  }

  private void postProcessDownload() {
    PostDownloadProcessor postDownloadProcessor = mCurrentDownload.getDownloadRequest().getPostDownloadProcessor();
    if (postDownloadProcessor != null) {
      postDownloadProcessor.process(mCurrentDownload.getDownloadRequest());
    }
  }

  /**
   * Clears the download and both flags, tells APIManager, then removes the notification and stops
   * the service.
   */
  public void onDownloadFinished() {
    mCurrentDownload = null;
    mShouldPause = false;
    mShouldCancel = false;
    APIManager.getInstance().onDownloadFinished();
    closeService();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A restart of this sticky service can deliver a null intent, which is ignored.
    if (intent == null) return START_STICKY;

    // Refreshed on every command so pause and cancel act on APIManager's current download.
    mCurrentDownload = APIManager.getInstance().getCurrentDownload();

    if (DOWNLOAD_ACTION.equals(intent.getAction())) {
      if (intent.getExtras() == null) {
        return START_STICKY;
      }

      mResponseCode = intent.getExtras().getInt(RESPONSE_CODE_KEY);
      mInitialBytes = intent.getExtras().getLong(INITIAL_BYTES_KEY);

      // The copy runs off the main thread; commands that follow only flip flags that this thread
      // reads.
      new Thread(new Runnable() {
        @Override
        public void run() {
          runDownloadTask();
        }
      }).start();

      LoggerManager.info("DownloadForegroundService", "Received Start Foreground Intent ");
    } else if (PAUSE_ACTION.equals(intent.getAction())) {
      // Stops the loop at its next check; the partial file is kept.
      mShouldPause = true;

      LoggerManager.info("DownloadForegroundService", "Pause");
    } else if (PAUSE_SERVICE_ACTION.equals(intent.getAction())) {
      LoggerManager.info("DownloadForegroundService", "Pause service");
      if (mCurrentDownload != null) {
        // Pauses through APIManager instead of setting the local flag.
        APIManager.getInstance().pauseDownload(mCurrentDownload.getDownloadRequest());
      }
    } else if (CANCEL_ACTION.equals(intent.getAction())) {
      mShouldCancel = true;
      LoggerManager.info("DownloadForegroundService", "Cancel");
    } else if (CANCEL_SERVICE_ACTION.equals(intent.getAction())) {
      // Cancels through APIManager and posts a "download_cancel" event, unlike CANCEL_ACTION,
      // which only sets the loop flag.
      proccesCancelServiceAction();
    }
    return START_STICKY;
  }

  private void proccesCancelServiceAction() {
    if (mCurrentDownload == null) {
      return;
    }
    LoggerManager.info("DownloadForegroundService", "cancel service");
    APIManager.getInstance().cancelDownload(mCurrentDownload.getDownloadRequest());
    EventBus.getDefault().post(new NitroEvent("download_cancel"));
  }

  private void closeService() {
    // true also removes the foreground notification.
    stopForeground(true);
    stopSelf();
  }

  private void proceedDownloadFailure(int errorCode) {
    if (mCurrentDownload != null) {
      // The message carries the numeric code, e.g. -10 for missing space.
      APIManager.getInstance().onDownloadFailed(null, "Download failed with failure code: " + errorCode, mCurrentDownload.getDownloadRequest(), errorCode);
    }

    onDownloadFinished();
  }

  private void runDownloadTask() {
    downloadFile(mResponseCode, mInitialBytes);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Started only, never bound.
    return null;
  }
}
