package gametype;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Game type of an article, read from its "contentType".
 */
public final class GameTypeUtils {
    // The index in this list is the game type: 0 installs on the device, 1 plays online (HTML5),
    // 2 streams from the cloud.
    private static final List<String> GAME_CONTENT_TYPES = Arrays.asList("GAME", "ONLINE_GAME", "CLOUD_GAME");

    /**
     * @return 0, 1 or 2 as listed above, or -1 when the article is not a game.
     */
    public static int getGameType(Map article) {
        return article == null ? -1 : GAME_CONTENT_TYPES.indexOf(article.get("contentType"));
    }

    public static boolean isGameArticle(Map article) {
        return getGameType(article) != -1;
    }

    public static boolean isLocalGame(Map article) {
        return getGameType(article) == 0;
    }

    public static boolean isOnlineGame(Map article) {
        return getGameType(article) == 1;
    }

    public static boolean isCloudGame(Map article) {
        return getGameType(article) == 2;
    }

    /**
     * Online and cloud games are never downloaded, so they take no part in install states.
     */
    public static boolean isExcludedGameType(Map article) {
        return isOnlineGame(article) || isCloudGame(article);
    }
}
