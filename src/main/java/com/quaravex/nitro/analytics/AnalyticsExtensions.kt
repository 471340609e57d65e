/*
 * Provides helpers for filling in and publishing analytics events. The append functions copy
 * selected values from loosely typed maps or strings into an AppEvent's parameters or a Bundle
 * under fixed display keys, skipping any null value, and the AppEvent ones return the receiver so
 * calls chain. The publish functions fetch the application's AnalyticsManager and forward only
 * non-null events to it, while the two top-level properties expose the application's provider and
 * manager.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import app.analytics2.AppEvent
import app.analytics2.Event
import app.analytics2.EventWrapper
import com.quaravex.nitro.NitroApplication
import extensions.addParameters
import extensions.set

/**
 * Converts the map's "amount" entry to a string and delegates to the String overload; a null map
 * or missing amount adds nothing.
 */
fun AppEvent.appendPurchaseDetails(purchase: HashMap<String, *>?) = apply {
    addParameters {
        appendPurchaseDetails(purchase?.get("amount")?.toString())
    }
}

fun AppEvent.appendPurchaseDetails(purchaseAmount: String?) = apply {
    addParameters {
        purchaseAmount?.let { this["Purchase Amount"] = it }
    }
}

fun AppEvent.appendArticleDetails(article: HashMap<String, *>?) = apply {
    addParameters {
        article?.apply {
            get("id")?.let { this@addParameters["Article Id"] = it.toString() }
            get("title")?.let { this@addParameters["Article Name"] = it.toString() }
            get("licensorName")?.let { this@addParameters["Licensor"] = it.toString() }
            get("contentType")?.let { this@addParameters["Article Type"] = it.toString() }
            // Genres go through appendGenreDetails with the same map; unlike the Bundle overload
            // below, this path adds genres but no Publisher.
            this@addParameters.appendGenreDetails(this)
        }
    }
}

fun AppEvent.appendGenreDetails(article: HashMap<String, *>?) = apply {
    addParameters {
        (article?.get("genres") as? ArrayList<*>)?.let { genresList ->
            val genres = genresList.mapNotNull {
                ((it as? HashMap<*, *>)?.get("name") as? String?)
            }
            // Only entries that are maps with a String "name" survive, so genres [{name: Drama},
            // {id: 3}] store "Genres" as the text "[Drama]" from List.toString; an empty result
            // adds no key.
            if (genres.isNotEmpty()) {
                this["Genres"] = genres.toString()
            }
        }
    }
}

fun AppEvent.appendSubscriptionDetails(
        subTypeId: String?,
        subTypeName: String?,
        pricePoint: String? = null,
        subId: String? = null
) = apply {
    addParameters {
        subTypeId?.let { this["Subscription Type Id"] = it }
        subTypeName?.let { this["Subscription Type Name"] = it }
        pricePoint?.let { this["Purchase Amount"] = it }
        subId?.let { this["Transaction Id"] = it }
    }
}

/**
 * Adds type id and name only when both "id" and "name" exist; either missing adds nothing, and
 * price or transaction id are never taken from the map.
 */
fun AppEvent.appendSubscriptionDetails(subscription: HashMap<String, Any>) = apply {
    addParameters {
        subscription["id"]?.apply {
            subscription["name"]?.let { name ->
                appendSubscriptionDetails(this.toString(), name.toString())
            }
        }
    }
}

fun Bundle.appendArticleDetails(article: HashMap<String, *>?) {
    article?.apply {
        get("id")?.let { this@appendArticleDetails["Article Id"] = it.toString() }
        get("title")?.let { this@appendArticleDetails["Article Name"] = it.toString() }
        get("licensorName")?.let { this@appendArticleDetails["Licensor"] = it.toString() }
        get("contentType")?.let { this@appendArticleDetails["Article Type"] = it.toString() }
        get("publisher")?.let { this@appendArticleDetails["Publisher"] = it.toString() }
    }
}

/**
 * Uses the same keys as the AppEvent overload, so both event forms carry matching subscription
 * parameters.
 */
fun Bundle.appendSubscriptionDetails(
        id: String?,
        name: String?,
        pricePoint: String? = null,
        subId: String? = null
) {
    id?.let { this["Subscription Type Id"] = it }
    name?.let { this["Subscription Type Name"] = it }
    pricePoint?.let { this["Purchase Amount"] = it }
    subId?.let { this["Transaction Id"] = it }
}

/**
 * Looks the manager up from the application singleton on each call, then hands off to
 * publishUsing.
 */
fun publish(event: Event?, eventType: Int = 1) {
    val analyticsManager = NitroApplication.getInstance().analyticsManager
    publishUsing(event, analyticsManager, eventType)
}

/**
 * Note that this will not publish anything (return unit) if the event is null
 */
fun publishUsing(event: Event?, manager: AnalyticsManager, eventType: Int = 1) {
    event?.let { manager.publishEvent(it, eventType) }
}

/**
 * The intent lambda runs once, even when event is null, and its result becomes eventType.
 */
fun publishUsing(event: Event?, manager: AnalyticsManager, intent: () -> Int = { 1 }) {
    publishUsing(event, manager, intent())
}

fun publish(event: EventWrapper?) {
    val analyticsManager = NitroApplication.getInstance().analyticsManager
    publishUsing(event, analyticsManager)
}

/**
 * Note that this will not publish anything (return unit) if the event is null
 */
fun publishUsing(event: EventWrapper?, manager: AnalyticsManager) {
    event?.let { manager.publishWrapper(it) }
}

/**
 * Read from the application singleton on every access; nothing is cached here.
 */
val publicationsProvider: AnalyticPublicationsProvider
    get() = NitroApplication.getInstance().publicationsProvider

val analyticsManager: AnalyticsManager
    get() = NitroApplication.getInstance().analyticsManager
