/*
 * Tracks whether the app has a visible activity by watching activity lifecycle callbacks, and
 * notifies listeners on each switch. onActivityStarted marks the app foreground.
 * onActivityStopped, or a check posted CHECK_DELAY ms after onActivityPaused, marks it background,
 * but only for the activity last started. The foreground flag, current and check are shared across
 * these callbacks. init or get(Application) must run before get().
 */
package com.garsadex.ssl.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.bugreport.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *
 * 应用前后台切换定义类
 * 定义在前台中，在后台中的回调
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Grace period in milliseconds after a pause. Say activity A pauses at 0 and B starts at 300:
     * B's start removes the pending check, and since foreground is already true, no event fires.
     */
    public static final long CHECK_DELAY = 2000;
	public static final String TAG = "Foreground";
	
	public interface Listener {
		public void onBecameForeground();
		public void onBecameBackground();
	}
	
	public static Foreground instance;

	public boolean foreground = false;
	public Activity current;
	public Runnable check;
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * instance, and that thread must have one.
	 */
	public Handler handler = new Handler();
	public ArrayList<Listener> listeners = new ArrayList<Listener>(4);
	
	public static Foreground get(Application application) {
		if (instance==null) {
			init(application);
		}
		return instance;
	}
	
	public static Foreground get() {
		if (instance==null) {
			throw new IllegalStateException(
					"Foreground is not initialised - first invocation must use parameterised init/get"
				);
		}
		return instance;
	}
	
	public static Foreground init(Application application) {
		if (instance==null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}
	
	public boolean isForeground() {
		return foreground;
	}
	public boolean isBackground() {
		return !foreground;
	}
		
	public void addListener(Listener listener) {
		synchronized(this) {
			listeners.add(listener);
		}
	}
	public void removeListener(Listener listener) {
		synchronized(this) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners during dispatch without changing the current round.
	 */
	private void dispatchBecameForeground() {
		Listener[] listenersSnapshot;
		synchronized(this) {
			if (listeners.isEmpty()) {
				return;
			}
			listenersSnapshot = new Listener[listeners.size()];
			listeners.toArray(listenersSnapshot);
		}
		for (Listener listener: listenersSnapshot) {
			listener.onBecameForeground();
		}
	}
	private void dispatchBecameBackground() {
		Listener[] listenersSnapshot;
		synchronized(this) {
			if (listeners.isEmpty()) {
				return;
			}
			listenersSnapshot = new Listener[listeners.size()];
			listeners.toArray(listenersSnapshot);
		}
		for (Listener listener: listenersSnapshot) {
			listener.onBecameBackground();
		}
	}
	

	@Override public void onActivityResumed(Activity activity) { }
	@Override public void onActivitySaveInstanceState( Activity activity, Bundle outState) { }
	@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	@Override public void onActivityDestroyed(Activity activity) { }
	
	@Override public void onActivityPaused(Activity activity) {
		// ignore possible changing configurations, which makes the app go
		// 'background' briefly
		if(activity.isChangingConfigurations()) {
			return;
		}
		
		// hold the activity only weakly while the delayed check is pending
		final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
		// The runnable is kept in check so that a following start or stop can remove it before it
		// fires.
		handler.postDelayed(check = new Runnable(){ public void run() {
			onActivityCeased(ref.get()); 
		}}, CHECK_DELAY);
	}
	/**
	 * Switches to background only while foreground and only for the activity last started. A null
	 * from a cleared weak reference, or another activity started since, leaves the state
	 * unchanged.
	 */
	private void onActivityCeased(Activity activity) {
		// only interested if this is the activity that we last saw
		if(foreground && activity==current && activity!=null) {
			// ignore possible changing configurations, which makes the app go
			// 'background' briefly
			if(activity.isChangingConfigurations()) {
				return;
			}
			
			foreground = false;
			Log.warn(TAG, "went background");
			dispatchBecameBackground();
		}
	}
	
	@Override public void onActivityStarted(Activity activity) {
		current = activity;
		if(check!=null) {
			handler.removeCallbacks(check);
		}
		if(foreground==false && activity!=null && !activity.isChangingConfigurations()) {
			foreground = true;
			Log.warn(TAG, "became foreground");
			dispatchBecameForeground();
		}
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		if(check!=null) {
			handler.removeCallbacks(check);
		}
		// A stop reports background at once instead of waiting for the delayed check.
		onActivityCeased(activity);
	}

}
