package filters;

import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.LicenseUtils;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

/**
 * Predicates over the price and licence entries of an article.
 */
public final class ArticlePredicates {
    // A price whose business model includes in-app purchases.
    public static final Predicate IN_APP_PURCHASE_PRICE = price -> ArticleUtils.isFreemiumBusinessModel((HashMap) price);
    // A valid licence of a download-to-own business model.
    public static final Predicate OWNED_LICENSE = license -> LicenseUtils.isValidDownloadToOwnAlias((HashMap) license);
}
