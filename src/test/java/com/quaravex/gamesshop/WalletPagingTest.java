/*
 * Copies the server's data folder to a temporary directory, adds 55 games cloned from the first
 * catalogue entry and puts their ids in one user's wallet, then starts a BackendServer over the
 * copy with that user's number as the network's. After the app reaches MainActivity and settles,
 * the checks read the local DataManager and GamesSettingsManager's wallet count.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.nitro.managers.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.server.BackendServer;

/** Job: wallet — the sync after auto-login pages through a wallet larger than one page (its own class: a fresh process). */
@RunWith(RobolectricTestRunner.class)
public class WalletPagingTest {

    @Before
    public void setUp() {
        AppRun.installKeyStore();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /** Ben owns 55 games: the wallet sync asks for a second page of up to 50 and stores every game. */
    @Test
    public void walletSyncPagesThroughMoreThanOnePage() throws Exception {
        // The shared source folder is only read; games.json and users.json are rewritten in the
        // copy.
        Path data = Files.createTempDirectory("wallet-data");
        copy(Paths.get("stubs/server/data"), data);
        JsonArray games = JsonParser.parseString(Files.readString(data.resolve("games.json"))).getAsJsonArray();
        JsonArray owned = new JsonArray();
        // The first game is the template, and deepCopy keeps each edit off it and off the other
        // clones.
        JsonObject model = games.get(0).getAsJsonObject();
        for (int i = 1; i <= 55; i++) {
            JsonObject game = model.deepCopy();
            // Ids run 9001 to 9055, and owned gets the same strings, so the wallet and the
            // assertions name the same games.
            game.addProperty("id", String.valueOf(9000 + i));
            game.addProperty("title", "Owned Game " + i);
            games.add(game);
            owned.add(String.valueOf(9000 + i));
        }
        Files.writeString(data.resolve("games.json"), games.toString());
        JsonArray users = JsonParser.parseString(Files.readString(data.resolve("users.json"))).getAsJsonArray();
        for (JsonElement user : users) {
            // This is the number later passed to setNetworkMsisdn, so the app signs in as the user
            // who gets the wallet.
            if ("34600000002".equals(user.getAsJsonObject().get("msisdn").getAsString())) {
                user.getAsJsonObject().add("wallet", owned);
            }
        }
        Files.writeString(data.resolve("users.json"), users.toString());

        BackendServer server = new BackendServer(data).start(AppRun.PORT);
        try {
            server.setNetworkMsisdn("34600000002");
            AppRun.runUntil(MainActivity.class, 20000);
            AppRun.settle(3000);
            for (JsonElement id : owned) {
                assertTrue(id.getAsString(), DataManager.getInstance().isArticleSaved(id.getAsString()));
            }
            assertFalse(GamesSettingsManager.getInstance().isWalletEmpty());
            assertEquals(Integer.valueOf(55), GamesSettingsManager.getInstance().walletItemsCount.value());
        } finally {
            server.stop();
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // The cast lets a plain loop pass on the IOException from Files.copy, which a forEach
            // lambda could not throw.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Walk lists the start folder first, which resolves to the target itself, and
                // parents before children, so directories exist before their files are copied.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
