package app.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only files that have a <code>.json</code> file extension.
 */
public final class JsonFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // Case-sensitive, so "data.JSON" is rejected; dir is ignored.
        return name.endsWith(".json");
    }
}
