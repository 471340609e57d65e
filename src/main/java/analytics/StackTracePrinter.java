/*
 * ThrowablePrinter that writes a throwable's standard stack trace, causes included, to the given
 * stream.
 */
package analytics;

import java.io.PrintStream;

public final class StackTracePrinter extends ThrowablePrinter {

    @Override
    public final void printStackTrace(Throwable th, PrintStream printStream) {
        th.printStackTrace(printStream);
    }
}
