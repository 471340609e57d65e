package player;

/**
 * SHA-256 fingerprints of the signing certificates whose apps may call the app's protected entry
 * points besides apps signed like this one. The code gives none, so the list is empty and only
 * callers signed with this app's own certificate pass.
 */
public final class SignatureHashes {
    public static final String[] ALLOWED_SHA256 = {};

    private SignatureHashes() {
    }
}
