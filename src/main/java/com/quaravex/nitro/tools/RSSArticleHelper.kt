/*
 * Finds an article's image URL in a parsed RSS item map. It prefers the first enclosure whose type
 * contains "image", and otherwise takes the src of the first img tag in the summary HTML.
 */
package com.quaravex.nitro.tools

import java.util.regex.Pattern

private const val RSS_KEY_ENCLOSURES = "enclosures"

private const val RSS_KEY_SUMMARY = "summary"
private const val RSS_ENCLOSURE_KEY_URL = "url"
private const val RSS_ENCLOSURE_KEY_TYPE = "type"

private const val RSS_ENCLOSURE_TYPE_IMAGE = "image"

/**
 * Group 1 captures the src value inside single or double quotes; for example <img class="a"
 * src="x.jpg"> yields x.jpg.
 */
private const val RSS_SUMMARY_IMAGE_PATTERN = "<img\\s+.*?src=['\"]([^'\">]+)['\"]"

class RSSArticleHelper {


    fun extractImageUrl(article: HashMap<String, Any>): String? {
        return extractImageUrlFromEnclosures(article) ?: extractImageUrlFromSummary(article)
    }

    fun extractImageUrlFromEnclosures(article: HashMap<String, Any>): String? {
        if (!article.containsKey(RSS_KEY_ENCLOSURES)) return null

        // The unchecked casts expect a list of maps with String type and url; a missing or
        // differently typed value throws instead of returning null.
        val enclosures = article[RSS_KEY_ENCLOSURES] as ArrayList<HashMap<String, Any>>

        for (enclosure in enclosures) {
            val type = enclosure[RSS_ENCLOSURE_KEY_TYPE] as String
            if (type.contains(RSS_ENCLOSURE_TYPE_IMAGE)) return enclosure[RSS_ENCLOSURE_KEY_URL] as String
        }

        return null
    }

    fun extractImageUrlFromSummary(data: HashMap<String, Any>): String? {
        if (!data.containsKey(RSS_KEY_SUMMARY)) return null

        val summary = data[RSS_KEY_SUMMARY] as String

        val matcher = Pattern.compile(RSS_SUMMARY_IMAGE_PATTERN).matcher(summary)
        // Only the first matching img tag is used; a summary with none returns null.
        return if (matcher.find()) matcher.group(1) else null
    }

}
