/*
 * Small independent static helpers for argument checks, child-view lookup, lifecycle scope access,
 * and reading a network interface's sysfs address file. It also sets MediaFormat integer and
 * codec-specific-data keys, wraps a Couchbase Lite select, and builds indexed name prefixes. None
 * of the methods share state or depend on call order.
 */
package app.version;

import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Select;
import com.couchbase.lite.SelectResult;

import wc.Diagnostics;

public class MiscUtils {
    /**
     * Zero is accepted; only negatives throw.
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static <T> T requireNonNull(T value, Object message) {
        if (value == null) {
            // The message is stringified with String.valueOf, so a null message becomes "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /**
     * Searches each direct child's subtree in order and returns the first match, so the view
     * itself is never matched even if it carries the id. The cast to T is unchecked, so a wrong
     * type fails only where the caller uses it.
     */
    public static <T extends View> T findViewInChildren(View view, int id) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T t = (T) viewGroup.getChildAt(i).findViewById(id);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    public static <T extends View> T findChildViewById(View view, int id) {
        return findViewInChildren(view, id);
    }

    /**
     * Lock-free create-once. The compareAndSet lets only one new scope be stored per lifecycle. A
     * thread that loses the race drops its scope and loops to return the winner's, and only the
     * winner registers it with the lifecycle.
     */
    public static final LifecycleCoroutineScope getLifecycleScope(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }

    public static String readMacAddress(String iface) {
        try {
            // Reads the whole file, e.g. for "wlan0", keeping any trailing newline in the returned
            // text; any IOException returns null.
            String filePath = "/sys/class/net/" + iface + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            BufferedReader reader = new BufferedReader(new FileReader(filePath), 1024);
            char[] buf = new char[1024];
            while (true) {
                int numRead = reader.read(buf);
                if (numRead != -1) {
                    fileData.append(String.valueOf(buf, 0, numRead));
                } else {
                    reader.close();
                    return fileData.toString();
                }
            }
        } catch (IOException ioe) {
            return null;
        }
    }

    public static void putIntegerIfSet(MediaFormat mediaFormat, String key, int value) {
        // -1 marks an unset value, leaving the key absent from the format.
        if (value != -1) {
            mediaFormat.setInteger(key, value);
        }
    }

    public static Select createTrackGroupArray(SelectResult... trackGroups) {
        // Passes the results straight to QueryBuilder.select, unchanged and in order.
        return QueryBuilder.select(trackGroups);
    }

    public static void setCsdBuffers(MediaFormat mediaFormat, List<byte[]> csdBuffers) {
        for (int i = 0; i < csdBuffers.size(); i++) {
            // Keys run csd-0, csd-1 and so on in list order; ByteBuffer.wrap shares the array, so
            // later changes to it show through.
            mediaFormat.setByteBuffer("csd-" + i, ByteBuffer.wrap(csdBuffers.get(i)));
        }
    }

    public static String indexedPrefix(String prefix, int index) {
        // Only positive indexes are appended, e.g. ("col", 3) gives "col3"; zero or below is
        // logged and yields "".
        if (index > 0) {
            return prefix + index;
        }
        Diagnostics.log("index out of range for prefix", prefix);
        return "";
    }
}
