package installer;

/**
 * Why an install failed.
 */
public final class InstallError {
    public final String message;

    public InstallError(String message) {
        this.message = message;
    }
}
