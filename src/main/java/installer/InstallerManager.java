/*
 * Checks an APK's signing certificates when asked, then starts the system installer for a result
 * and turns its answer into one listener call. A PendingInstall, made only when there is a
 * listener, registers on the EventBus and posts a timeout on the main looper before the installer
 * starts. Whichever of result and timeout comes first reports, and the later one is ignored. The
 * singleton holds no state between installs.
 */
package installer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quaravex.nitro.event.ActivityResultEvent;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Installs a downloaded APK through the system package installer. The installer answers in the
 * activity's onActivityResult, which RenderableActivity posts as an ActivityResultEvent.
 */
public final class InstallerManager {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static InstallerManager sInstance;

    public interface InstallListener {
        void onInstallSuccess(InstallSession session);

        void onInstallFailed(InstallSession session, InstallError error);

        void onInstallCancelled(InstallSession session);
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot
     * create two.
     */
    public static synchronized InstallerManager getInstance() {
        if (sInstance == null) {
            sInstance = new InstallerManager();
        }
        return sInstance;
    }

    /**
     * With verifySignature set, an APK whose signing certificates are not all among
     * allowedSignaturesSHA256 is not installed and the listener gets onInstallFailed. A listener
     * that has no result after timeoutSeconds gets onInstallFailed as well.
     */
    public void install(String title, Activity activity, Uri apkUri, int timeoutSeconds, InstallListener listener,
                        Set<String> allowedSignaturesSHA256, boolean verifySignature) {
        InstallSession session = new InstallSession(title, apkUri);
        // The check runs before anything is started, so a rejected APK never reaches the installer
        // and the failure reaches the listener before install returns.
        if (verifySignature && !isSignedWithAllowedCertificate(activity, apkUri, allowedSignaturesSHA256)) {
            LoggerManager.warn("Not installing %s: its APK is not signed with an allowed certificate", title);
            if (listener != null) {
                listener.onInstallFailed(session, new InstallError("APK signature is not allowed"));
            }
            return;
        }
        // EXTRA_RETURN_RESULT asks the installer to finish with a result code, and the read grant
        // lets it open the content uri.
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(apkUri, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // Built before the activity starts so its registration and timeout are in place when the
        // result arrives; without a listener no result is tracked.
        PendingInstall pendingInstall = listener != null ? new PendingInstall(session, listener, timeoutSeconds) : null;
        try {
            activity.startActivityForResult(intent, RenderableActivity.INSTALL_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LoggerManager.error(e, "No package installer for %s", title);
            // With no installer activity, the pending install is finished at once with
            // RESULT_FIRST_USER, which reports onInstallFailed and cancels the timeout.
            if (pendingInstall != null) {
                pendingInstall.finish(Activity.RESULT_FIRST_USER);
            }
        }
    }

    /**
     * True only when every certificate the APK is signed with has its SHA-256 fingerprint in the
     * set. For example, an APK signed with two certificates of which one is listed gives false. A
     * null or empty set, an unreadable uri or an archive the package manager cannot parse also
     * give false.
     */
    private static boolean isSignedWithAllowedCertificate(Context context, Uri apkUri, Set<String> allowedSignaturesSHA256) {
        // The package manager reads signatures from a file path only, so the APK is copied first.
        File apkCopy = new File(context.getCacheDir(), "install_check.apk");
        try (InputStream in = context.getContentResolver().openInputStream(apkUri);
             OutputStream out = new FileOutputStream(apkCopy)) {
            // openInputStream can return null; this takes the same failure path as an unreadable
            // file.
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(apkUri));
            }
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LoggerManager.error(e, "Could not read %s", apkUri);
            // The partial copy is removed so a failed read leaves no file in the cache.
            apkCopy.delete();
            return false;
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkCopy.getPath(), PackageManager.GET_SIGNATURES);
        apkCopy.delete();
        if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0
                || allowedSignaturesSHA256 == null) {
            return false;
        }
        for (Signature signature : packageInfo.signatures) {
            if (!allowedSignaturesSHA256.contains(Utils.getCertificateSHA256Fingerprint(signature))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits for the installer's result and reports it once: RESULT_OK installed, RESULT_CANCELED
     * cancelled, anything else (RESULT_FIRST_USER from the installer, or the timeout) failed.
     */
    // Public because EventBus calls its subscriber method by reflection.
    public static final class PendingInstall {
        private final InstallSession session;
        private final InstallListener listener;
        /**
         * Bound to the main looper, so the timeout and its listener call run on the main thread
         * whatever thread install was called on.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Kept as a field so removeCallbacks in finish cancels this exact Runnable.
         */
        private final Runnable timeout = () -> finish(Activity.RESULT_FIRST_USER);
        /**
         * Set on the first finish; later calls from the timeout, another result or the not-found
         * path then do nothing.
         */
        private boolean finished;

        PendingInstall(InstallSession session, InstallListener listener, int timeoutSeconds) {
            this.session = session;
            this.listener = listener;
            EventBus.getDefault().register(this);
            // Multiplied as long so a large count cannot overflow int: 3,000,000 seconds is
            // 3,000,000,000 ms, past the int range.
            handler.postDelayed(timeout, timeoutSeconds * 1000L);
        }

        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent event) {
            // Results of other requests reach this subscriber too and are skipped by their request
            // code.
            if (event.getRequestCode() == RenderableActivity.INSTALL_REQUEST_CODE) {
                finish(event.getResultCode());
            }
        }

        void finish(int resultCode) {
            if (finished) {
                return;
            }
            finished = true;
            handler.removeCallbacks(timeout);
            EventBus.getDefault().unregister(this);
            if (resultCode == Activity.RESULT_OK) {
                listener.onInstallSuccess(session);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onInstallCancelled(session);
            } else {
                listener.onInstallFailed(session, new InstallError("Package installer result " + resultCode));
            }
        }
    }
}
