package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

// Stand-in for the Umeng analytics SDK, which no reachable registry serves. It reports nothing:
// it only logs that the app started it.
public final class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + context.getPackageName() + " " + deviceType);
    }
}
