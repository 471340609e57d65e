/*
 * A map pre-filled with one entry, purchaseIdentifier set to the given subscription ID, which also
 * keeps its owner and that ID as fields.
 */
package com.quaravex.gamesshop.managers;

import java.util.HashMap;

class GamesApplicationManager$20$1 extends  HashMap<String, Object > {

    public final GamesApplicationManager$20 outer;
    public final String subscriptionId;

    public GamesApplicationManager$20$1(GamesApplicationManager$20 owner, String subscriptionId) {
        super();
        this.outer = owner;
        this.subscriptionId = subscriptionId;

        put("purchaseIdentifier",subscriptionId);
    }
}
