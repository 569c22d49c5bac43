/*
 * Logs the owner's lifecycle state name through XLog when the ON_CREATE and ON_RESUME events are
 * delivered. The exercise fragments register it in their onCreate.
 */
package com.raltarix.meiyu.littledance.exercise;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.raltarix.meiyu.littledance.utils.XLog;

public class ExerciseObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreated(LifecycleOwner owner){
        XLog.d("onCreated: " + owner.getLifecycle().getCurrentState().name());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume(LifecycleOwner owner){
        XLog.d("onResume: " + owner.getLifecycle().getCurrentState().name());
    }

}
