package player;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.quaravex.nitro.ArticleState;

import java.util.HashMap;

/**
 * The games flavour's article states. They continue the bit chain of ArticleState, so finishing an
 * operation doubles it and cancelling halves it: DOWNLOADED (128) → INSTALLING → INSTALLED →
 * UNINSTALLING, UPDATE_AVAILABLE → UPDATING, then PLAYING. The names after the chain are the same
 * states under the names the games code asks for.
 */
public final class ArticleStateCodes {
    public static final int PURCHASED = ArticleState.PURCHASED;
    public static final int INSTALLING = 256;
    public static final int INSTALLED = 512;
    public static final int UNINSTALLING = 1024;
    public static final int UPDATE_AVAILABLE = 2048;
    public static final int UPDATING = 4096;
    public static final int PLAYING = 16384;

    /**
     * Owned and playable without a download: cloud and online games, or a package installed by other
     * means. The game shows as installed (play), an active state that the package checks leave alone.
     */
    public static final int NOT_DOWNLOADED = INSTALLED;

    /** A package-removed broadcast finishes the uninstall operation. */
    public static final int UNINSTALLED = UNINSTALLING;
    public static final int UPDATABLE = UPDATE_AVAILABLE;
    public static final int PLAYABLE = INSTALLED;
    /** The state a cloud game reaches after PURCHASING. */
    public static final int CLOUD_STATE = NOT_DOWNLOADED;
    /** Launching a game that needs no download; cancelling it returns to NOT_DOWNLOADED. */
    public static final int CANCELLABLE_OPERATION = PLAYING;
    /** An install that was started; when its package is missing later the download is still there. */
    public static final int DOWNLOAD_PENDING = INSTALLING;

    private ArticleStateCodes() {
    }

    /** True for the states in which the game's package is on the device. */
    public static boolean isActiveState(int state) {
        return ArticleState.checkCurrentState(state, INSTALLED) || ArticleState.checkCurrentState(state, UNINSTALLING)
                || ArticleState.checkCurrentState(state, UPDATE_AVAILABLE) || ArticleState.checkCurrentState(state, UPDATING);
    }

    /**
     * True when the installed package is older than the item's "versionCode" and no update is
     * running. A package that is not installed or an item without a version is not updatable.
     */
    public static boolean isUpdatable(HashMap<String, Object> item, int state, Context context, String packageName) {
        Object versionCode = item.get("versionCode");
        if (versionCode == null || ArticleState.checkCurrentState(state, UPDATING)) {
            return false;
        }
        try {
            long installed = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
            return installed < (long) Double.parseDouble(String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return false;
        }
    }

    /**
     * The state that follows the finished operation. The event is published as ArticleState does;
     * an install or update ends INSTALLED, an uninstall ends PURCHASED, every other operation
     * moves one stage on.
     */
    public static int finishOperation(HashMap<String, Object> article, int operation) {
        int next = ArticleState.finishOperation(article, operation);
        if (operation == INSTALLING || operation == INSTALLED || operation == UPDATING) {
            return INSTALLED;
        }
        return operation == UNINSTALLING ? PURCHASED : next;
    }
}
