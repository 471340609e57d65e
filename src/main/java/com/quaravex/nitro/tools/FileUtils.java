/*
 * Works out where download files, cached text and bundle folders live in the app's internal,
 * external and cache directories, reads text from disk or assets, and estimates whether enough
 * storage is left for a download. Every directory comes from the application context that
 * NitroApplication supplies, so each of those calls needs that instance to exist. A download goes
 * either to the request's explicit path or to a name built from the article id and extension.
 * Storage checks compare free space against a base amount from integer resources plus a multiple
 * of the download size.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.download.DownloadRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static final String BUNDLE_FOLDER_SUB_PATH = "fragment_bundles";
    public static final String PATH_EXTENSION_SEPARATOR = ".";
    private static final String TAG = "FileUtils";
    public static final int MAXIMUM_FILE_NAME_LENGTH = 127;

    /**
     * An explicit destination path wins. Only when it is null or empty is the name built from the
     * article id, the extension and the internal or external choice, and a null request yields
     * null.
     */
    public static File createDownloadFile(DownloadRequest downloadRequest) {
        if(downloadRequest == null) {
            return null;
        } else if(!TextUtils.isEmpty(downloadRequest.getDestinationFilePath())) {
            return createFile(downloadRequest.getDestinationFilePath());
        } else {
            return createDownloadFile(downloadRequest.getArticleId(), downloadRequest.getFileExtension(), downloadRequest.isSavedExternal());
        }
    }

    /**
     * Only parent directories are created, and only when the file does not exist yet; the file
     * itself is left for the caller's stream to create.
     */
    private static File createFile(String filePath) {
        File file = new File(filePath);
        if(!file.exists()) {
            File parentDirectory = file.getParentFile();
            if(parentDirectory != null) {
                parentDirectory.mkdirs();
            }
        }
        return file;
    }

    public static File createDownloadFile(String articleId, DownloadRequest.FileExtension fileExtension, boolean externalDirectory) {
        // The name is the article id, the separator and the extension's toString, so an id of 42
        // with an extension printing as pdf becomes 42.pdf.
        return new File(getFileDirectory(externalDirectory), String.format("%s%s%s", articleId, PATH_EXTENSION_SEPARATOR, (fileExtension == null) ? null : fileExtension.toString()));
    }

    public static File getFileDirectory(boolean externalDirectory) {
        // The external choice is the app-specific directory from getExternalFilesDir, not the
        // shared storage root.
        if (externalDirectory) {
            return getApplicationContext().getExternalFilesDir(null);
        }
        return getApplicationContext().getFilesDir();
    }

    /**
     * Each line gets the system line separator appended, so the result ends with one even when the
     * file did not. Any failure is logged and the text read so far is returned, so a missing file
     * gives an empty string, never null.
     */
    public static String readFile(String filePath) {
        StringBuilder returnString = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
                returnString.append(System.lineSeparator());
            }
        } catch (Exception exception) {
            LoggerManager.error(exception.getMessage());
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception exception) {
                LoggerManager.error(exception.getMessage());
            }
        }
        return returnString.toString();
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Same reading and failure rules as readFile, but the path is resolved inside the app's
     * assets.
     */
    public static String readFileFromAssets(String filePath) {
        StringBuilder returnString = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = getApplicationContext().getResources().getAssets().open(filePath, Context.MODE_PRIVATE);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
                returnString.append(System.lineSeparator());
            }
        } catch (Exception exception) {
            LoggerManager.error(exception.getMessage());
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception exception) {
                LoggerManager.error(exception.getMessage());
            }
        }
        return returnString.toString();
    }

    /**
     * Returns the absolute path of the written file, or null after an I/O error. An existing file
     * is deleted first, so even though the stream opens in append mode each call leaves only the
     * new data.
     */
    public static String saveToCache(String fileName, String data, String subfolderName) {

        File cacheDirectory = getCacheDirectory();
        try {

            if (subfolderName != null) {
                cacheDirectory = new File(cacheDirectory, subfolderName);
            }

            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdir();
            }

            File filePath = new File(cacheDirectory, fileName);

            if (filePath.exists()) {
                filePath.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
            try {
                fileOutputStream.write(data.getBytes());
            } finally {
                fileOutputStream.close();
            }
            return filePath.getAbsolutePath();

        } catch (FileNotFoundException f) {
            LoggerManager.error("Saving file to cache failed with: " + f.getMessage());
        } catch (IOException f) {
            LoggerManager.error("Saving file to cache failed with: " + f.getMessage());
        }
        return null;
    }

    public static void clearFragmentsBundleCache() {
        deleteRecursively(new File(getCacheDirectory(), BUNDLE_FOLDER_SUB_PATH));
    }

    /**
     * Children go first because File.delete removes a directory only once it is empty; listFiles
     * returns null for plain files or missing paths, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static File getCacheDirectory() {
        return getApplicationContext().getCacheDir();
    }

    /**
     * Bytes available to the app on the volume holding path: 1000 available blocks of 4096 bytes
     * give 4,096,000. A null path gives 0.
     */
    public static long calculateDiskSpace(File path)
    {
        if(path == null)
        {
            return 0;
        }

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks*blockSize;
    }

    public static boolean checkStorageAvailabilityWhenSDCardExist(boolean externalStorage, long downloadFileSize)
    {
        // Both checks are strict: the chosen files directory needs more free space than the
        // estimate, and the primary external storage root needs more than the download size
        // itself.
        boolean isStorageAvailable = getFileFreeSpace(getFileDirectory(externalStorage)) > getRequiredSpaceBeforeInstallation(downloadFileSize, externalStorage) && getFileFreeSpace(Environment.getExternalStorageDirectory()) > downloadFileSize;
        return isStorageAvailable;
    }

    public static long getFileFreeSpace(File file) {
        return file.getFreeSpace();
    }

    /**
     * A zero size returns 0 without reading the base amount. Otherwise the base is added to the
     * size times 3 when installing externally onto a mounted removable card, or times 4 in every
     * other case. A 100-byte download on such a card needs the base plus 300, elsewhere the base
     * plus 400.
     */
    public static long getRequiredSpaceBeforeInstallation(long downloadFileSize, boolean installExternal){
        long totalBytesRequired = 0;
        if(downloadFileSize == 0)
            return totalBytesRequired;
        totalBytesRequired = getInitialRequiredBytes();
        long multiplyFactor;
        multiplyFactor = (installExternal && sdCardExists()) ? 3 : 4;
        multiplyFactor *= downloadFileSize;
        totalBytesRequired += multiplyFactor;
        return totalBytesRequired;
    }

    public static Context getApplicationContext()
    {
        return NitroApplication.getInstance();
    }

    private static long getInitialRequiredBytes()
    {
        int initialRequiredMemorySpace = 0;
        // Devices below Android M read their own base amount resource.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initialRequiredMemorySpace = getApplicationContext().getResources().getInteger(R.integer.initial_memory_space_pre_m);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            initialRequiredMemorySpace = getApplicationContext().getResources().getInteger(R.integer.initial_memory_space_pre_p);
        } else {
            initialRequiredMemorySpace = getApplicationContext().getResources().getInteger(R.integer.initial_memory_space_pre_p);
        }
        return initialRequiredMemorySpace;
    }

    public static boolean sdCardExists() {
        String sdState = Environment.getExternalStorageState();
        // Only a mounted volume that is also removable counts, so built-in emulated external
        // storage is not treated as an SD card.
        return (sdState.equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable());
    }
}
