/*
 * Checks on a background thread whether the device looks rooted, and passes the verdict to the
 * optional callback when the task completes. doInBackground runs the checks in a fixed order and
 * returns true at the first hit: root management apps, dangerous apps, an su binary, unsafe values
 * in getprop output, writable system paths, test-keys build tags, a which su probe, then the
 * native check and finally a magisk binary. onPostExecute hands the boolean to the callback on
 * completion, and does nothing if the callback is null.
 */
package com.quaravex.nitro.tools

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import com.scottyab.rootbeer.RootBeer
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.HashMap
import java.util.NoSuchElementException
import java.util.Scanner
import com.scottyab.rootbeer.util.QLog

class CheckRootTask(
    private val context: Context,
    private val rootTaskCallback: RootTaskCallback?
) : AsyncTask<Unit, Any?, Boolean>() {

    interface RootTaskCallback {
        fun onResult(result: Boolean)
    }

    /**
     * Runs a series of root checks and returns true as soon as one of them detects root.
     */
    override fun doInBackground(vararg params: Unit): Boolean = with(RootBeer(context)) {
        if (this.detectRootManagementApps() || this.detectPotentiallyDangerousApps() || this.checkForBinary("su"))
            return true

        // check for unsafe system properties
        val propertyPairs = HashMap<String, String>()
        propertyPairs["ro.debuggable"] = "1"
        propertyPairs["ro.secure"] = "0"

        // getprop output is read whole through the \A delimiter and then split into lines. An
        // IOException or empty output (next() throws NoSuchElementException) leaves lines null,
        // and the property check is then skipped.
        val lines: Array<String>? = try {
            val process = Runtime.getRuntime().exec("getprop")
            try {
                process.inputStream?.let { stream ->
                    Scanner(stream).use { it.useDelimiter("\\A").next().split("\n").toTypedArray() }
                }
            } finally {
                process.destroy()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        } catch (ex: NoSuchElementException) {
            ex.printStackTrace()
            null
        }

        var detectedBadProp = false

        // A line such as "[ro.secure]: [0]" contains the key ro.secure and the bad value "[0]".
        // Every line is scanned even after a match, and the task returns only after the loop ends.
        lines?.forEach { line ->
            propertyPairs.keys.forEach { key ->
                if (line.contains(key)) {
                    val negativeValue = "[" + propertyPairs[key] + "]"
                    if (line.contains(negativeValue)) {
                        QLog.i("$key = $negativeValue detected!")
                        detectedBadProp = true
                    }
                }
            }
        }

        if (detectedBadProp) {
            return true
        }

        // check for paths that are mounted writable
        if (this.checkForRWPaths()) {
            return true
        }

        // test keys
        Build.TAGS?.let { tags ->
            if (tags.contains("test-keys")) {
                return true
            }
        }

        // check just once more
        var process: Process? = null
        // Any Throwable, such as a missing which command, counts as su not found. Any first line
        // of output at all counts as su found.
        try {
            process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            val inReader = InputStreamReader(process.inputStream)
            if (BufferedReader(inReader).readLine() != null)
                return true // we found su
        } catch (ignored: Throwable) {
            // su is treated as not found
        } finally {
            process?.destroy()
        }

        // finally test for root with the native library
        val nativeRootFound = this.checkForRootNative()

        return nativeRootFound || this.checkForBinary("magisk")
    }

    override fun onPostExecute(result: Boolean) {
        rootTaskCallback?.onResult(result)
    }

}
