/*
 * Checks that a subscription bought on the home screen shows up on the Purchases screen reached
 * through Settings. The server is started inside the test and stopped in its finally block, while
 * setUp and tearDown only install the key store and end the process. The purchase goes through
 * GamesApplicationManager with the type keyed "2003". The test waits until the server records it,
 * then reads both the screen's texts and the row data that rows takes from the list's adapter.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.BackendServer;

/** Job: purchase history — a purchase the user made is listed with its type, date and price (convertItemsToEntries). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {

    @Before
    public void setUp() {
        AppRun.installKeyStore();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void aSubscriptionPurchaseIsListedWithItsTypeDateAndPrice() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            server.setNetworkMsisdn("34600000002");
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
            AppRun.settle(2000);
            // Ben buys a week of online games (0.99, no trial)
            HashMap<String, Object> week = new HashMap<>((HashMap<String, Object>) NitroApplication.getInstance()
                    .getFlavorDelegate().getPurchasableSubscriptionTypes().get("2003"));
            // The type's map is copied before the call, so the delegate's own map is not the
            // object handed to the purchase.
            GamesApplicationManager.getInstance().purchaseSubscription(home, null, week, null);
            // Exactly one subscription must be recorded for the number before the history screen
            // is opened; the wait gives up after 20000.
            AppRun.settleUntil(() -> server.subscriptions("34600000002").size() == 1, 20000);

            Activity history = AppRun.tapToOpen(AppRun.openFromDrawer(home, "Settings"), "Purchases");
            AppRun.settleUntil(() -> AppRun.texts(history).containsAll(List.of("SUBSCRIPTION", "€0.99", "Online Games Week")), 20000);
            // the row shows its type, date, price and what was bought where the cell's tags place them
            assertTrue(AppRun.texts(history).toString(), AppRun.texts(history).containsAll(List.of("SUBSCRIPTION", "€0.99", "Online Games Week")));
            // below the header, one row: the transaction's type as title, its date as release date, its price
            List<HashMap<String, Object>> rows = rows(history.getWindow().getDecorView());
            // rows gathers from every RenderableRecyclerViewAdapter in the window, so this count
            // also requires that no other such list is on the screen.
            assertEquals(2, rows.size());
            HashMap<String, Object> row = rows.get(1);
            assertEquals("SUBSCRIPTION", row.get("title"));
            assertEquals(row.get("transactionDate"), row.get("releaseDate"));
            // The amount keeps its plain form "0.99", while purchasePrice holds the formatted
            // "€0.99".
            assertEquals("0.99", ((HashMap) row.get("prices")).get("amount"));
            assertEquals("€0.99", row.get("purchasePrice"));
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop();
        }
    }

    /** The data of the rows of the screen's list. */
    private static List<HashMap<String, Object>> rows(View view) {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof RenderableRecyclerViewAdapter) {
            RenderableRecyclerViewAdapter adapter = (RenderableRecyclerViewAdapter) ((RecyclerView) view).getAdapter();
            // getItemCount covers all adapter items, including rows that are not laid out.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                rows.add(adapter.getItem(i).getData());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Keeps descending after a match, so lists nested in children are collected too,
                // in depth-first order.
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }
}
