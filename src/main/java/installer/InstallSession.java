package installer;

import android.net.Uri;

/**
 * The APK one install was started for. Every result of that install carries it.
 */
public final class InstallSession {
    public final String title;
    public final Uri apkUri;

    public InstallSession(String title, Uri apkUri) {
        this.title = title;
        this.apkUri = apkUri;
    }
}
