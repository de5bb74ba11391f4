/*
 * A singleton list of activities kept up to date by lifecycle callbacks: each activity is added
 * when created and removed when destroyed, and no other callback changes the list. The last entry
 * is the newest activity still alive, and getTag reads public String fields from it by reflection.
 */
package cn.raldalor.nplhx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, fed by the Application's lifecycle callbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public List<Activity> getActivities() {
        // Returns the live list itself, so callers see later changes and can also alter it.
        return activities;
    }

    public Activity getCurrentActivity() {
        // Returns null when no activity is alive. Resume callbacks are ignored, so the newest
        // created activity need not be the resumed one.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The current activity's public String field of that name, such as its CTAG. */
    public String getTag(String name) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }
        try {
            // getField finds only public fields, inherited ones included. A missing field, or a
            // value that is not a String, gives null. On VestLoginActivity, getTag("CTAG") gives
            // "VestLoginActivity0".
            return (String) activity.getClass().getField(name).get(activity);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    public String get(String name) {
        return getTag(name);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
