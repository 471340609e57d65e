package app.publicsuffix;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import java.nio.charset.StandardCharsets;

import okhttp3.internal.Util;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

/**
 * Effective TLD (top-level domain) database.
 * Public suffixes represent domains that users can register.
 * Examples of single-label public suffixes are "com", "org" and "us". Examples of multiple-label
 * public suffixes include "co.uk" and "pvt.k12.wy.us".
 */
public final class PublicSuffixList {
    public static final byte[] WILDCARD_RULE = new byte[]{(byte) '*'};
    public static final String[] EMPTY_LABELS = new String[0];
    public static final String[] WILDCARD_LABELS = new String[]{"*"};
    public static final PublicSuffixList INSTANCE = new PublicSuffixList();

    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * The bytes of the public suffixes and domain exceptions.
     * <p>The bytes represent a concatenated list of '\n' terminated Strings.
     */
    public byte[] rules;
    public byte[] exceptionRules;

    /**
     * Binary-searches the sorted, '\n' terminated entries of {@code rules} for the labels
     * starting at {@code labelIndex}, joined by '.'.
     *
     * @return the matching entry exactly as it appears in {@code rules}, or null if there is no match.
     */
    public static String findMatchingRule(byte[] rules, byte[][] labels, int labelIndex) {
        // Bounds are byte offsets. Entries must be sorted by unsigned byte value and non-empty,
        // and every entry, including the last, must end in '\n', or the end scan runs past the
        // array.
        int high = rules.length;
        int low = 0;
        while (low < high) {
            // Move back to the start of the entry around the midpoint.
            int entryStart;
            // Walks back to the previous '\n', or to -1 inside the first entry. For example, with
            // "ac\nco\n" and midpoint 3 it stops at 2, so entryStart is 3.
            for (entryStart = (low + high) / 2; entryStart > -1 && rules[entryStart] != '\n'; entryStart--) {
            }
            entryStart++;

            // Find the '\n' that terminates this entry.
            int offset = 1;
            int entryEnd;
            while (true) {
                entryEnd = entryStart + offset;
                if (rules[entryEnd] == '\n') {
                    break;
                }
                offset++;
            }
            int entryLength = entryEnd - entryStart;

            // Compare the entry byte by byte with the labels, inserting a '.' between labels.
            int currentLabel = labelIndex;
            boolean expectDot = false;
            int labelByteIndex = 0;
            int entryByteIndex = 0;
            int compareResult;
            while (true) {
                int labelByte;
                if (expectDot) {
                    labelByte = '.';
                    expectDot = false;
                } else {
                    // Masking with 0xff compares bytes as unsigned 0 to 255.
                    labelByte = labels[currentLabel][labelByteIndex] & 0xff;
                }
                compareResult = labelByte - (rules[entryStart + entryByteIndex] & 0xff);
                if (compareResult != 0) {
                    break;
                }
                entryByteIndex++;
                labelByteIndex++;
                if (entryByteIndex == entryLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByteIndex) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                expectDot = true;
                // Set to -1 because the next pass emits the dot and the shared increment then
                // brings it to 0.
                labelByteIndex = -1;
            }

            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = entryEnd + 1;
                    continue;
                }
                // The compared bytes are equal: the remaining lengths decide.
                int entryRemaining = entryLength - entryByteIndex;
                int labelsRemaining = labels[currentLabel].length - labelByteIndex;
                while (true) {
                    currentLabel++;
                    if (currentLabel >= labels.length) {
                        break;
                    }
                    labelsRemaining += labels[currentLabel].length;
                }
                if (labelsRemaining >= entryRemaining) {
                    if (labelsRemaining <= entryRemaining) {
                        return new String(rules, entryStart, entryLength, StandardCharsets.UTF_8);
                    }
                    low = entryEnd + 1;
                    continue;
                }
            }
            // Reached when the entry sorts after the labels or is longer than them.
            high = entryStart - 1;
        }
        return null;
    }

    /**
     * Reads the public suffix lists from the bundled resource.
     */
    public final void loadRules() throws IOException {
        // Read the database file.
        InputStream is = PublicSuffixList.class.getResourceAsStream("publicsuffixes.gz");
        // A missing resource returns without setting the lists or counting down readyLatch.
        if (is == null) return;

        GzipSource gzipSource = new GzipSource(Okio.source(is));
        byte[] _rules, _exceptionRules;

        BufferedSource source = Okio.buffer(gzipSource);
        try {
            // Each list is an int length followed by that many bytes, rules first, inside the gzip
            // stream.
            int totalBytes = source.readInt();
            _rules = new byte[totalBytes];
            source.readFully(_rules);

            totalBytes = source.readInt();
            _exceptionRules = new byte[totalBytes];
            source.readFully(_exceptionRules);
        } finally {
            // The source is closed even when reading fails. The IOException still propagates, and
            // readyLatch stays closed.
            Util.closeQuietly(source);
        }

        // Both arrays are assigned under one lock, so a reader synchronizing on this instance sees
        // either both lists or neither.
        synchronized (this) {
            rules = _rules;
            exceptionRules = _exceptionRules;
        }

        // Counted down only after assignment, so threads returning from await see both arrays.
        readyLatch.countDown();
    }
}
