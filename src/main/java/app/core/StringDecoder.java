package app.core;

// Part of the app's string hiding: a field's text passes through unchanged.
public final class StringDecoder {
    public static String decodeField(String value) {
        return value;
    }
}
