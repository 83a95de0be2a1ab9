package compat;

import android.app.Application;

// Activity callbacks holding a value that DispatchTask kind 1 sets.
public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object value;
}
