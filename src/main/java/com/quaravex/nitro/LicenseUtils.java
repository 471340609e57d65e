package com.quaravex.nitro;

import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.List;

import predicates.Predicates;

public final class LicenseUtils {
    /**
     * Helper Function for checking if the user has a valid License.
     *
     * @param article Article details.
     * @return True if article has a valid license.
     */
    public static boolean hasValidLicense(HashMap<String, Object> article) {
        // A null article, a missing or empty "validLicenses" list, or no entry matching
        // VALID_LICENSE all give false.
        if (article == null) {
            return false;
        }

        List<HashMap<String, Object>> licenses =
                (List<HashMap<String, Object>>) article.get("validLicenses");
        return !(licenses == null
                || licenses.isEmpty()
                || (HashMap<String, Object>) Utils.findFirst(licenses, Predicates.VALID_LICENSE) == null);
    }

    /**
     * The first entry of "validLicenses" that matches VALID_LICENSE, or null when there is none.
     */
    public static HashMap<String, Object> getLicense(HashMap<String, Object> article) {
        if (article == null) {
            return null;
        }
        List<HashMap<String, Object>> licenses =
                (List<HashMap<String, Object>>) article.get("validLicenses");
        return licenses == null ? null : (HashMap<String, Object>) Utils.findFirst(licenses, Predicates.VALID_LICENSE);
    }

    /**
     * Helper Function for checking if a license is valid.
     *
     * @param license A license API response.
     * @return True if the license is valid.
     */
    public static boolean isValid(HashMap license) {
        // Only Boolean.TRUE counts. A string "true" or a missing value is not valid.
        return Boolean.TRUE.equals(license.get("valid"));
    }

    /**
     * Helper Function for checking if a license is valid and Download to Own.
     *
     * @param license A license API response.
     * @return True if the license is valid and of businessModel Download to Own.
     */
    public static boolean isValidDownloadToOwnAlias(HashMap license) {
        return isValidDownloadToOwn(license);
    }

    /**
     * Helper Function for checking if a license is valid.
     *
     * @param license A license API response.
     * @return True if the license is valid.
     */
    public static boolean isValidAlias(HashMap license) {
        return isValid(license);
    }

    /**
     * Helper Function for checking if a license is valid and Download to Own.
     *
     * @param license A license API response.
     * @return True if the license is valid and of businessModel Download to Own.
     */
    public static boolean isValidDownloadToOwn(HashMap license) {
        boolean validLicense = Boolean.TRUE.equals(license.get("valid"));
        Object businessModel = license.get("businessModel");
        if (businessModel == null) {
            return false;
        }
        // This is a prefix match, so any business model beginning with DOWNLOAD_TO_OWN counts,
        // including DOWNLOAD_TO_OWN_FREEMIUM. A missing businessModel returns false regardless of
        // validity.
        boolean isDownloadToOwn = businessModel.toString().startsWith("DOWNLOAD_TO_OWN");
        return validLicense && isDownloadToOwn;
    }
}
