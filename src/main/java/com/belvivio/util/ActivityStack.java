/*
 * Keeps one shared list of open activities so that they can all be finished together. Activities
 * register with addActivity and leave with removeActivity, and finishAll closes whatever is still
 * registered.
 */
package com.belvivio.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The single instance is created eagerly when the class loads, so getInstance never returns null.
 */
public class ActivityStack {
    /**
     * Duplicates are allowed, so an activity added twice gets finish() called twice by finishAll.
     */
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    private static final ActivityStack instance = new ActivityStack();

    private ActivityStack(){

    }

    public static synchronized ActivityStack getInstance(){
        return instance;
    }

    /**
     * Callers should pair this with removeActivity; otherwise finished activities stay referenced
     * here until finishAll clears the list.
     */
    public void addActivity(Activity activity){
        activities.add(activity);
    }

    public void finishAll(){
        for (Activity activity : activities){
            if(activity != null){
                activity.finish();
            }
        }

        // Clearing after the loop, rather than removing inside it, avoids modifying the list while
        // it is being iterated.
        activities.clear();
    }

    public void removeActivity(Activity activity){
        // ArrayList.remove(Object) drops only the first matching entry and does nothing if the
        // activity is absent.
        activities.remove(activity);
    }
}
