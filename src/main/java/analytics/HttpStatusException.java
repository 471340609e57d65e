/*
 * IOException that openStream throws for an HTTP 503 reply, so callers can tell it from other
 * failures.
 */
package analytics;

import java.io.IOException;

public final class HttpStatusException extends IOException {

    public HttpStatusException(String message) {
        super(message);
    }
}
