/*
 * Records analytics for attempts to open an HTML5 game's URL, tagging each event with the
 * article's details. The two success paths, custom tab and external browser, publish a "Click Play
 * HTML5 Game" event labelled with where the URL opened. They then tell the user manager that a
 * rate-the-app condition was met. The failure path publishes only a "Play HTML5 Game Failed"
 * event.
 */
package com.quaravex.gamesshop.managers;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.tools.customTabs.CustomTabsHelper;

import kotlin.Unit;

import java.util.HashMap;

class GamesApplicationManager$26 implements CustomTabsHelper.CustomTabsResultCallback {
    public final HashMap articleData;
    public final GamesApplicationManager manager;

    public GamesApplicationManager$26(GamesApplicationManager gamesApplicationManager, HashMap hashMap) {
        this.manager = gamesApplicationManager;
        this.articleData = hashMap;
    }

    @Override

    public void onUrlOpenedInCustomTab(Object args) {
        // The bundle lambda adds nothing to the event. appendArticleDetails attaches the article
        // map's fields before publish sends the event with the argument 1.
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(EventType.Event, null,
                "HTML5 Game", "Click Play HTML5 Game", "Custom Tab", bundle -> Unit.INSTANCE), this.articleData), 1);
        NitroApplication.getInstance().getUserManager().onRateTheAppPopupConditionTriggered();
    }

    @Override

    public void onUrlOpenedInBrowser(Object args) {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(EventType.Event, null,
                "HTML5 Game", "Click Play HTML5 Game", "Browser", bundle -> Unit.INSTANCE), this.articleData), 1);
        NitroApplication.getInstance().getUserManager().onRateTheAppPopupConditionTriggered();
    }

    @Override

    public void onUrlCantBeOpened(Object args) {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(EventType.Event, null,
                "HTML5 Game", "Play HTML5 Game Failed", "Device can't to open HTML5 game", bundle -> Unit.INSTANCE), this.articleData), 1);
    }
}
