package com.quaravex.nitro.tools

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import com.scottyab.rootbeer.RootBeerNative
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.HashMap
import java.util.NoSuchElementException
import java.util.Scanner
import logging.Logger
import rootcheck.RootFileChecker
import rootcheck.RootPaths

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
    override fun doInBackground(vararg params: Unit): Boolean = with(RootFileChecker(context)) {
        // Any indicator file or an su binary ends the checks early; later checks run only when
        // these find nothing.
        if (this.detectAny(arrayListOf(*RootPaths.rootIndicators)) || this.detectAny(arrayListOf(*RootPaths.dangerousIndicators)) || this.checkForBinary("su"))
            return true

        // check for unsafe system properties
        val propertyPairs = HashMap<String, String>()
        propertyPairs["ro.debuggable"] = "1"
        propertyPairs["ro.secure"] = "0"

        // The "\\A" delimiter reads all output as one token; empty output throws
        // NoSuchElementException, which skips this check.
        val lines: Array<String>? = try {
            val process = Runtime.getRuntime().exec("getprop")
            process.inputStream?.let { stream ->
                Scanner(stream).useDelimiter("\\A").next().split("\n").toTypedArray()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        } catch (ex: NoSuchElementException) {
            ex.printStackTrace()
            null
        }

        var detectedBadProp = false

        lines?.forEach { line ->
            propertyPairs.keys.forEach { key ->
                if (line.contains(key)) {
                    // The value is matched inside brackets, as getprop prints it, so "[0]" does
                    // not match "[01]".
                    val negativeValue = "[" + propertyPairs[key] + "]"
                    if (line.contains(negativeValue)) {
                        Logger.info("$key = $negativeValue detected!")
                        detectedBadProp = true
                    }
                }
            }
        }

        if (detectedBadProp) {
            return true
        }

        // check for paths that are mounted writable
        val mountLines: Array<String>? = try {
            val process = Runtime.getRuntime().exec("mount")
            process.inputStream?.let { stream ->
                Scanner(stream).useDelimiter("\\A").next().split("\n").toTypedArray()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        } catch (ex: NoSuchElementException) {
            ex.printStackTrace()
            null
        }

        var detectedRwPath = false

        mountLines?.forEach { line ->
            val split = line.split(" ")
            // Lines with fewer than four space-separated fields are logged and skipped; field 1 is
            // taken as mount point, field 3 as comma-separated options.
            if (split.size < 4) {
                Logger.error("Error formatting mount line: $line")
            } else {
                val mountPoint = split[1]
                val options = split[3]

                for (path in RootPaths.readOnlyPaths) {
                    // Mount points and the "rw" option are compared case-insensitively.
                    if (mountPoint.equals(path, true)) {
                        val optionsSplit = options.split(",")
                        for (option in optionsSplit) {
                            if (option.equals("rw", true)) {
                                Logger.info("$path path is mounted with rw permissions! $line")
                                detectedRwPath = true
                                break
                            }
                        }
                    }
                }
            }
        }

        if (detectedRwPath) {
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
        try {
            // Any output line counts as su found; any failure, including a missing which command,
            // counts as not found.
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
        val nativeRootFound = if (!RootBeerNative.a) {
            Logger.error("We could not load the native library to test for root")
            false
        } else {
            // "su" is appended to each path with no separator added.
            val suPaths = RootPaths.binaryPaths().map { it + "su" }.toTypedArray()
            val rootBeerNative = RootBeerNative()
            try {
                rootBeerNative.setLogDebugMessages(true)
                rootBeerNative.checkForRoot(suPaths) > 0
            } catch (e: UnsatisfiedLinkError) {
                false
            }
        }

        // Short-circuits, so the magisk binary is checked only when the native check finds
        // nothing.
        return nativeRootFound || this.checkForBinary("magisk")
    }

    override fun onPostExecute(result: Boolean) {
        rootTaskCallback?.onResult(result)
    }

}
