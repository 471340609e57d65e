package predicates;

import com.quaravex.nitro.LicenseUtils;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

/**
 * Shared predicates over licence maps.
 */
public final class Predicates {
    // A licence whose "valid" is Boolean.TRUE.
    public static final Predicate VALID_LICENSE = license -> LicenseUtils.isValidAlias((HashMap) license);
}
