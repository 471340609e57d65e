package com.quaravex.nitro;

import android.text.TextUtils;

import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Static helpers over article and artwork maps. Values are read by key and cast without type
 * checks, so a key holding an unexpected type throws ClassCastException.
 */
public final class ArticleUtils {
    /**
     * Get the first genre of the article.
     *
     * @param article Article details.
     * @return The first genre of the article, or null if there is none.
     */
    public static HashMap<String, Object> getFirstGenre(HashMap<String, Object> article) {
        // The cast is unchecked, so a "genres" value that is not a List throws ClassCastException
        // here.
        List<HashMap<String, Object>> genres =
                (List<HashMap<String, Object>>) article.get("genres");
        // A missing list and an empty list both yield null, so callers handle a single "no genre"
        // case.
        return (genres == null || genres.isEmpty()) ? null : genres.get(0);
    }

    /**
     * Get the additional artwork URL.
     *
     * @param additionalDetails Additional details.
     * @param artworkClass      Artwork class.
     * @param artworkRatio      Min artwork ratio.
     * @param maxArtworkRatio   Max artwork ratio.
     * @param artworkWidth      Artwork width.
     * @return The additional artwork URL.
     */
    public static String getAdditionalArtworkUrl(
            final HashMap additionalDetails,
            final String artworkClass,
            float artworkRatio,
            float maxArtworkRatio,
            int artworkWidth) {
        // Stays null unless an artwork of the requested class falls inside the ratio range. If
        // "additionalArtworks" is present but nothing matches and no artwork has the class, the
        // result is null and "article.defaultImageUrl" is not consulted.
        HashMap artwork = null;

        // Check for additionalArtworks
        if (additionalDetails != null
                && additionalDetails.containsKey("additionalArtworks")
                && additionalDetails.get("additionalArtworks") instanceof ArrayList) {
            // Get all artworks
            ArrayList<HashMap> additionalArtworks =
                    (ArrayList<HashMap>) additionalDetails.get("additionalArtworks");

            // Fall back to defaults of min artwork ratio and max artwork ratio
            if (artworkRatio == maxArtworkRatio) {
                // Equal bounds (for example 0 and 0) would make the half-open range empty, so the
                // defaults 1.7 to 2.1 are used instead.
                artworkRatio = 1.7f;
                maxArtworkRatio = 2.1f;
            }

            // Fall back to artworkWidth
            if (artworkWidth == 0) {
                // Zero means unspecified. 768 is also the fixed width of the class-only fallback
                // below.
                artworkWidth = 768;
            }

            // Loop through all artworks to find template url, height and width
            // based on artworkClass and artworkRatio, then generate the image url
            for (Object artworkObject : additionalArtworks) {
                if (!(artworkObject instanceof HashMap)) {
                    continue;
                }

                // A non-matching class or an out-of-range ratio yields null. Width and height must
                // be numeric here.
                final HashMap current =
                        findArtworkInRatioRange((HashMap) artworkObject, artworkClass, artworkRatio, maxArtworkRatio);
                if (current == null) {
                    continue;
                }

                // Keeps the widest match, and on equal widths the first one wins. A candidate with
                // no width never replaces an earlier pick.
                if (artwork == null
                        || (current.get("width") != null
                        && artwork.get("width") != null
                        && Float.valueOf(String.valueOf(current.get("width")))
                        > Float.valueOf(String.valueOf(artwork.get("width"))))) {
                    // Select artwork with higher width
                    artwork = current;
                }
            }

            // Generate image url based on template url, width and height
            if (artwork != null && artwork.get("width") != null && artwork.get("height") != null) {
                // Snap to original height/width ratio
                final float finalArtworkRatio =
                        Float.valueOf(String.valueOf(artwork.get("width")))
                                / Float.valueOf(String.valueOf(artwork.get("height")));
                // Height follows the chosen artwork's own ratio. For example, 1920x1080 gives
                // 1.778, and 768 / 1.778 rounds to 432.
                return Utils.generateImageUrlFromTemplate(
                        String.valueOf(artwork.get("templateUrl")),
                        artworkWidth,
                        Math.round(artworkWidth / finalArtworkRatio));
            } else {
                // Fallback on artworkClass only
                for (Object artworkObject : additionalArtworks) {
                    if (!(artworkObject instanceof HashMap)) {
                        continue;
                    }

                    final HashMap currentArtWork = (HashMap) artworkObject;
                    // artworkClass must be non-null on this path, since equals is called on it.
                    if (artworkClass.equals(currentArtWork.get("artworkClass"))) {
                        // Fixed 768x384 (2:1), independent of artworkWidth and the ratio bounds.
                        return Utils.generateImageUrlFromTemplate(
                                String.valueOf(currentArtWork.get("templateUrl")), 768, 384);
                    }
                }
            }
        } else if (Utils.getObjectForKeyPath(additionalDetails, "article.defaultImageUrl") != null) {
            // Reached only when "additionalArtworks" is missing or not an ArrayList. The default
            // scheme and a colon are prepended to the stored value unchanged.
            return NitroApplication.getInstance().getSettingsManager().getDefaultHttpScheme() + ":" + Utils.getObjectForKeyPath(additionalDetails, "article.defaultImageUrl");
        }

        return null;
    }

    /**
     * Get the content type label for an article.
     *
     * @param article Article details.
     * @return Literal that defines the article, such as "Game" or "App".
     */
    public static String getContentTypeLabel(HashMap<String, Object> article) {
        // A missing contentType reaches the converter as the string "null".
        String label =
                Utils.capitalizeFirstLetter(Utils.convertToCamelCase(String.valueOf(article.get("contentType")), "_"));
        // This is the only label rewritten. Every other value keeps its camel-case form without
        // spaces.
        if ("OnlineGame".equals(label)) {
            label = "Online Game";
        }
        return label;
    }

    /**
     * The raw "contentType" of the article, such as "GAME", as the flag services take it.
     */
    public static String getContentType(HashMap article) {
        return String.valueOf(article.get("contentType"));
    }

    /**
     * Returns the artwork itself when its class equals artworkClass and width / height lies in
     * [min, max). Otherwise returns null.
     */
    public static HashMap findArtworkInRatioRange(HashMap artwork, String artworkClass, float min, float max) {
        // A null or empty artworkClass never matches.
        if (!TextUtils.isEmpty(artworkClass) && artworkClass.equals(artwork.get("artworkClass"))) {
            // Make sure the artworkClass is correct
            float itemRatio = Float.valueOf(String.valueOf(artwork.get("width"))) / Float.valueOf(String.valueOf(artwork.get("height")));
            // The upper bound is exclusive, so with the defaults a ratio of 2.1 is rejected while
            // 1.7 is accepted.
            if (itemRatio >= min && itemRatio < max) {
                // Make sure the ratio is within the range
                return artwork;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<HashMap<String, Object>> getPrices(HashMap<String, Object> article) {
        // Null when "prices" is absent. Any non-ArrayList value throws ClassCastException.
        return (ArrayList<HashMap<String, Object>>) article.get("prices");
    }

    /**
     * True if the purchase options of the article contain a free option.
     *
     * @param article Article details.
     * @return True if the article is free.
     */
    public static boolean isFree(
            final Map<String, Object> article) {
        // A null article, or one without "purchase", yields false.
        return hasPurchaseOption(article, "FREE", null);
    }

    /**
     * The article's purchase options are checked first. The item's "prices" list is only inspected
     * when they do not match. A null item, or one without prices, counts as not download-to-own.
     */
    public static boolean isFreeOrDownloadToOwn(Map<String, Object> article, Map<String, Object> item) {
        boolean freePurchase = ArticleUtils.hasPurchaseOption(article, "FREE", "DOWNLOAD_TO_OWN_FREEMIUM");
        boolean downloadToOwn = false;
        if (!freePurchase) {
            final boolean noArticle = item == null;
            if (!noArticle) {
                if (item.containsKey("prices")) {
                    ArrayList prices = (ArrayList) item.get("prices");
                    if (prices != null) {
                        downloadToOwn = Utils.contains(prices, price -> isBusinessModel("DOWNLOAD_TO_OWN_FREEMIUM", (HashMap) price));
                    }
                }
            }
        }
        return freePurchase || downloadToOwn;
    }

    /**
     * True if the thumbnail/artwork should be rendered in landscape.
     *
     * @param artwork Artwork details.
     * @return True if the thumbnail/artwork should be rendered in landscape.
     */
    public static boolean isLandscapeArtwork(HashMap<String, Object> artwork) {
        // Thumbnail is based on artworkClass, width/height and such
        final Object artworkClass = artwork.get("artworkClass");

        // Any artworkClass other than the four handled here, including a missing one, is treated
        // as landscape.
        if (Objects.equals(artworkClass, "SCREENSHOT") || Objects.equals(artworkClass, "BANNER")) {
            // Screenshots and banners are displayed as landscape when width > height
            String artworkWidth = String.valueOf(artwork.get("width"));
            String artworkHeight = String.valueOf(artwork.get("height"));

            // Width and height must both parse as integers. A square artwork or a non-numeric size
            // counts as portrait.
            return (Utils.isInteger(artworkWidth)
                    && Utils.isInteger(artworkHeight)
                    && Integer.parseInt(artworkWidth) > Integer.parseInt(artworkHeight));
        } else if (Objects.equals(artworkClass, "VIDEO_TRAILER")) {
            // Video trailers are displayed as landscape when the group is "Video Trailer Landscape"
            return Objects.equals(artwork.get("group"), "Video Trailer Landscape");
        } else if (Objects.equals(artworkClass, "VIDEO_GAMEPLAY")) {
            // Video gameplay is displayed as landscape when the group is "Video Gameplay Landscape"
            return Objects.equals(artwork.get("group"), "Video Gameplay Landscape");
        }

        return true;
    }

    /**
     * Checks if article is Free.
     *
     * @param article The article.
     * @return True if the article type is Free.
     */
    public static boolean isFreeArticle(HashMap<String, Object> article) {
        return hasTypeAndBusinessModel(article, "FREE", null);
    }

    /**
     * Checks if article is Free Download to Own.
     *
     * @param article The article.
     * @return True if the article type is Free Download to Own.
     */
    public static boolean isFreeDownloadToOwn(HashMap<String, Object> article) {
        return hasTypeAndBusinessModel(article, "FREE", "DOWNLOAD_TO_OWN_FREEMIUM");
    }

    /**
     * A null businessModel matches on type alone. type and article must be non-null. Article
     * values are compared with equals, so a missing key simply fails the match.
     */
    public static boolean hasTypeAndBusinessModel(
            HashMap<String, Object> article, String type, String businessModel) {
        final Object articleType = article.get("type");
        final Object articleBusinessModel = article.get("businessModel");
        final boolean matchesType = type.equals(articleType);
        if (businessModel == null) {
            return matchesType;
        }
        return matchesType && businessModel.equals(articleBusinessModel);
    }

    /**
     * "purchase" must be a List when present. Any other type throws ClassCastException.
     */
    public static boolean hasPurchaseOption(
            Map<String, Object> article, String type, String businessModel) {
        if (article == null) {
            return false;
        }
        Object attribute = article.get("purchase");
        if (attribute == null) {
            return false;
        }
        List<HashMap> list = (List<HashMap>) attribute;
        return Utils.contains(list, item -> isTypeAndBusinessModel(type, businessModel, (HashMap) item));
    }

    /**
     * businessModel must be non-null. A missing article value gives false.
     */
    public static boolean hasBusinessModel(String businessModel, HashMap article) {
        final Object articleBusinessModel = article.get("businessModel");
        return businessModel.equals(articleBusinessModel);
    }

    /**
     * True for any of the three business models. A missing value gives false.
     */
    public static boolean isFreemiumOrInAppModel(HashMap article) {
        final Object businessModel = article.get("businessModel");
        return "PRICE_PER_DOWNLOAD_AND_INAPP".equals(businessModel)
                || "FREEMIUM".equals(businessModel)
                || "DOWNLOAD_TO_OWN_FREEMIUM".equals(businessModel);
    }

    public static boolean matchesTypeAndBusinessModel(
            String type, String businessModel, HashMap article) {
        return hasTypeAndBusinessModel(article, type, businessModel);
    }

    /**
     * Flattens a wallet entry in place by copying the nested "article" map's fields to the root,
     * so data must contain an "article" map. Order matters here. The wallet id is saved before
     * "id" is overwritten. The attribute lists are read before putAll replaces the root
     * "attributes". Keywords are removed from the nested map, which mutates it, so the wallet
     * entry's own keywords survive putAll. The state is computed last, on the fully flattened map.
     */
    public static void prepareArticle(HashMap data) {
        // Keep the id of the walletArticle
        data.put("walletArticleId", data.get("id"));

        // Now move the id of the article from the "articleId" key back to the "id" key
        data.put("id", data.get("articleId"));
        final HashMap articleInfo = (HashMap) data.get("article");
        final List domainAttributes = (List) articleInfo.get("attributes");
        final List articleAttributes = (List) data.get("attributes");
        // Article attributes come first, then the wallet entry's own. Duplicates are kept.
        ArrayList attributes = new ArrayList();
        if (domainAttributes != null && !domainAttributes.isEmpty()) {
            attributes.addAll(domainAttributes);
        }
        if (articleAttributes != null && !articleAttributes.isEmpty()) {
            attributes.addAll(articleAttributes);
        }

        // Remove keywords from the article info
        articleInfo.remove("keywords");

        // Move everything from the article object to the root of the data dict
        data.putAll(articleInfo);

        // Overwrite the attributes with the combined list of attributes
        data.put("attributes", attributes);

        // Map a few commonly used keys to the keys that should be used after flattening
        if (data.containsKey("name")) {
            // Runs after flattening, so an article "name" takes precedence over a wallet-level
            // one.
            data.put("title", data.get("name"));
        }
        if (data.containsKey("defaultImageTemplateUrl")) {
            data.put("imageUrl", data.get("defaultImageTemplateUrl"));
        }

        // Always provide subTitle, from developerName or else licensorName
        if (data.containsKey("developerName")) {
            data.put("subTitle", data.get("developerName"));
        } else {
            // subTitle is always set, and is null when neither name key exists.
            data.put("subTitle", data.get("licensorName"));
        }

        // The value must be a String when present. An empty value leaves any flattened
        // "appIdentifier" untouched.
        final String packageName = (String) Utils.getObjectForKeyPath(data, "item.appIdentifier");
        if (!TextUtils.isEmpty(packageName)) {
            data.put("appIdentifier", packageName);
        }

        // Move keywords key from array to a simple object
        if (data.containsKey("keywords")) {
            // Turns the list into a map of each keyword to itself, so duplicates collapse. A null
            // list yields an empty map.
            ArrayList<String> keys = (ArrayList<String>) data.get("keywords");
            HashMap keywords = new HashMap();
            if (keys != null) {
                for (String key : keys) {
                    keywords.put(key, key);
                }
            }
            data.remove("keywords");
            data.put("keywords", keywords);
        }

        // Add the initial state of the wallet article
        data.put("articleState", Library.getStateManager().getWalletArticleState(data));
    }

    public static boolean isFreemiumBusinessModel(HashMap article) {
        return isFreemiumOrInAppModel(article);
    }

    public static boolean isTypeAndBusinessModel(String type, String businessModel, HashMap data) {
        return matchesTypeAndBusinessModel(type, businessModel, data);
    }

    public static boolean isBusinessModel(String businessModel, HashMap data) {
        return hasBusinessModel(businessModel, data);
    }
}
