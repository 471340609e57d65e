// Stand-in for the app's backend (test/dev only): generated images and files (no fetched media).
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private Media() {
    }

    /** A colour taken from the name, so each game or alias keeps its own. */
    static int colour(String name) {
        int h = name.hashCode() * 0x9E3779B1;
        return (0x40 + ((h >>> 16) & 0x7f)) << 16 | (0x40 + ((h >>> 8) & 0x7f)) << 8 | (0x40 + (h & 0x7f));
    }

    /** A solid-colour RGB PNG; each side is kept between 1 and 256 pixels. */
    static byte[] png(int width, int height, int rgb) {
        int w = Math.max(1, Math.min(256, width)), h = Math.max(1, Math.min(256, height));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The file's content: a header naming it, then bytes that follow from the name, so every range is stable. */
    static byte[] file(String name, int size) {
        byte[] data = new byte[size];
        byte[] head = ("stub file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        long x = name.hashCode() | 1L;
        for (int i = 0; i < size; i++) {
            x ^= x << 13;
            x ^= x >>> 7;
            x ^= x << 17;
            data[i] = i < head.length ? head[i] : (byte) x;
        }
        return data;
    }

    /**
     * The byte range of a Range header ("bytes=a-b", "bytes=a-", "bytes=-n") as {from, to}; null for no header,
     * {-1, -1} for one that cannot be served.
     */
    static long[] range(String header, long length) {
        if (header == null || header.isBlank()) {
            return null;
        }
        String h = header.trim();
        if (!h.startsWith("bytes=") || h.contains(",")) {
            return new long[]{-1, -1};
        }
        String[] parts = h.substring(6).split("-", -1);
        try {
            long from, to;
            if (parts[0].isEmpty()) {
                long n = Long.parseLong(parts[1]);
                from = Math.max(0, length - n);
                to = length - 1;
            } else {
                from = Long.parseLong(parts[0]);
                to = parts[1].isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(parts[1]));
            }
            return from > to || from >= length ? new long[]{-1, -1} : new long[]{from, to};
        } catch (NumberFormatException e) {
            return new long[]{-1, -1};
        }
    }
}
