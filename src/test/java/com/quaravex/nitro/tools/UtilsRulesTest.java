/*
 * Robolectric tests pin rules in Utils and ArticleState: dotted key paths over Gson trees and
 * nested Maps and Lists, structure URLs, click-URL routing and query extraction, locale-dependent
 * price and date text, and article state bits. Tests that change SettingsManager restore the old
 * value in finally, and tearDown clears the process-wide URL handler factory.
 */
package com.quaravex.nitro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The rules that jobs rest on: key paths, structure and click URLs, price text, server dates, article states. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /** As AppRun.endProcess: the app sets the JVM-wide URL handler factory once per process. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        // URL.setURLStreamHandlerFactory throws an Error once a factory is set, so the static
        // field is nulled by reflection, with a null target because it is static.
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @Test
    public void keyPathsWalkObjectsAndArraysInJsonAndMaps() {
        JsonObject json = JsonParser.parseString(
                "{\"data\":{\"title\":\"Home\",\"gone\":null},\"substructure\":[{\"id\":\"a\"},{\"id\":\"b\"}]}").getAsJsonObject();
        assertEquals("Home", Utils.getObjectForKeyPath(json, "data.title").getAsString());
        // Numeric segments index arrays: element 1 of substructure has id b, while index 2 is past
        // both elements and gives null, not an exception.
        assertEquals("b", Utils.getObjectForKeyPath(json, "substructure.1.id").getAsString());
        assertNull(Utils.getObjectForKeyPath(json, "substructure.2.id"));
        // A JSON null, a step into a string and a missing first key also end as null.
        assertNull(Utils.getObjectForKeyPath(json, "data.gone"));
        assertNull(Utils.getObjectForKeyPath(json, "data.title.more"));
        assertNull(Utils.getObjectForKeyPath(json, "missing.title"));

        Map<String, Object> data = new HashMap<>();
        data.put("customProperties", new HashMap<>(Map.of("columns", "2")));
        data.put("items", Arrays.asList("first", "second"));
        Map<String, Object> map = new HashMap<>(Map.of("data", data));
        assertEquals("2", Utils.getObjectForKeyPath(map, "data.customProperties.columns"));
        // The same walk works on Maps and Lists: items.1 is the second entry, and items.5 past the
        // end is null.
        assertEquals("second", Utils.getObjectForKeyPath(map, "data.items.1"));
        assertNull(Utils.getObjectForKeyPath(map, "data.customProperties.rows"));
        assertNull(Utils.getObjectForKeyPath(map, "data.items.5"));
    }

    @Test
    public void structureAndClickUrlsAreBuiltAndRouted() {
        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        settings.setStructureRoot("android-root-v2"); // as the splash screen stores the server's root
        try {
            // ids from resources carry the default root, which the configured root replaces
            assertEquals("structureref://android-root-v2_home", Utils.getStructureUrl("structureref", "android-root-new-design_home"));
            assertEquals("other_home", Utils.getStructureUrl("other_home"));
        } finally {
            settings.setStructureRoot(null);
        }
        // With the root reset to null the default root stays, and the extra parts are joined with
        // slashes.
        assertEquals("structureref://android-root-new-design_game-details/fragment/MoreGenreSection",
                Utils.getUniqueStructureUrl("structureref", "android-root-new-design_game-details", "fragment", "MoreGenreSection"));

        assertEquals(Library.CLICK_RENDER_NEW_STRUCTURE, Utils.getClickUrlCustomScheme("structureref://android-root-new-design_genre"));
        assertEquals(Library.CLICK_PERFORM_FUNCTION, Utils.getClickUrlCustomScheme("app://storeSendAnalyticsKey"));
        assertEquals(Library.CLICK_OPEN_LINK, Utils.getClickUrlCustomScheme("https://example.com/help"));
        // For a scheme with no constant the text after :// comes back, here logout; an empty URL
        // gives null.
        assertEquals("logout", Utils.getClickUrlCustomScheme("action://logout"));
        assertNull(Utils.getClickUrlCustomScheme(""));

        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("clickUrl", "popup://confirmPurchase?articleId=42&title=Game%20One");
        HashMap<String, Object> data = Utils.appendQueryParamsOnData(metadata, "clickUrl");
        assertEquals("42", data.get("articleId"));
        assertEquals("Game One", data.get("title"));
        assertEquals("confirmPurchase", data.get("popupKey"));
    }

    @Test
    public void pricesAndServerDatesAreFormattedForTheSettingsLocale() {
        // Lower-case eur is accepted; an unknown code leaves the bare amount, still with two
        // decimals.
        assertEquals("€4.99", Utils.composePriceText(new BigDecimal("4.99"), Currency.valueOfSafe("eur")));
        assertEquals("$12.00", Utils.composePriceText(new BigDecimal("12"), Currency.USD));
        assertEquals("3.00", Utils.composePriceText(new BigDecimal("3"), Currency.valueOfSafe("XYZ")));
        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        String language = settings.appLocale.value();
        settings.appLocale.setValue("es"); // the language the user picks
        try {
            // Under es the comma is the decimal mark and the symbol follows after a non-breaking
            // space.
            assertEquals("4,99\u00a0€", Utils.composePriceText(new BigDecimal("4.99"), Currency.EUR));
            assertEquals("08.07.2024", Utils.parseDate(Utils.formatDate("2024-07-08")));
        } finally {
            settings.appLocale.setValue(language);
        }

        // The same instant given with an offset and with Z yields equal milliseconds, so offsets
        // are applied.
        assertEquals(1720474200000L, Utils.formatDate("2024-07-08T23:30:00.000+02:00").getTime());
        assertEquals(1720474200000L, Utils.formatDate("2024-07-08T21:30:00Z").getTime());
        assertNull(Utils.formatDate("08/07/2024"));
        assertNull(Utils.formatDate(null));
    }

    @Test
    public void articleStatesCombineAndMoveThroughTheirStages() {
        // pendingOperation adds the PENDING bit and removePendingOperation takes it off again; a
        // paused purchasable state no longer counts as a purchase.
        int state = ArticleState.pendingOperation(ArticleState.PURCHASABLE);
        assertTrue(ArticleState.checkCurrentState(state, ArticleState.PURCHASABLE | ArticleState.PENDING));
        state = ArticleState.removePendingOperation(state);
        assertEquals(ArticleState.PURCHASABLE, state);
        assertTrue(ArticleState.isPurchase(state));
        assertFalse(ArticleState.isPurchase(ArticleState.pauseOperation(state)));
        // finishOperation moves PURCHASING to PURCHASED and DOWNLOADING to downloaded, cancelling
        // a paused purchase returns PURCHASABLE, and a failed download is no longer downloaded.
        assertEquals(ArticleState.PURCHASED, ArticleState.finishOperation(new HashMap<>(), ArticleState.PURCHASING));
        assertEquals(ArticleState.PURCHASABLE, ArticleState.cancelOperation(ArticleState.pauseOperation(ArticleState.PURCHASING)));
        assertTrue(ArticleState.isDownloaded(ArticleState.finishOperation(new HashMap<>(), ArticleState.DOWNLOADING)));
        assertFalse(ArticleState.isDownloaded(ArticleState.failedOperation(new HashMap<>(), ArticleState.DOWNLOADED)));
    }
}
