package app.webview2;

import java.util.Hashtable;

// Settings kept while the app runs.
public final class PairStore {
    public static final Hashtable values = new Hashtable();
}
