package app.webview2;

// The app's bus event: 33221 loads obj in the page, 332341 tells that a video went fullscreen.
public final class ViewTaskState {
    public final int type;
    public final Object obj;

    public ViewTaskState(int type) {
        this(type, null);
    }

    public ViewTaskState(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }
}
