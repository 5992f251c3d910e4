/*
 * Process-wide singleton. onCreate stores the instance, creates the one AppService and initializes
 * the image loader with its default configuration, so getInstance and getAppService give null
 * before it runs. BaseActivity adds and removes every screen in activities.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridevio.service.AppService;
import com.pridevio.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: gives the AppService, sets up the image loader and keeps the open activities,
 * so that a screen can close all of them; clears the images kept in memory.
 */
public class ClientApplication extends Application {
	private static ClientApplication instance;
	private AppService appService;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appService = new AppService();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ClientApplication getInstance() {
		return instance;
	}

	public AppService getAppService() {
		return appService;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivities() {
		// Walks a copy, because removeActivity, called from a screen's onDestroy, also edits
		// activities. clear then drops every entry at once, so later removals find nothing.
		for (Activity activity : new ArrayList<Activity>(activities))
			activity.finish();
		activities.clear();
	}

	/** Forgets the images of the directory that are kept in memory. */
	public void clearCache(String dir) {
		FileUtils.clearCache(dir);
	}
}
