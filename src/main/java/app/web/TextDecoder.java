package app.web;

/**
 * The second step after a class's own decoder. It hands the text on unchanged: it is not a
 * decoder and must never become one.
 */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decodeText(String text) {
        // The same text comes back for every input, null included.
        return text;
    }
}
