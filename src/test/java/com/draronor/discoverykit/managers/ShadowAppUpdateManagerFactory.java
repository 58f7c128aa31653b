package com.draronor.discoverykit.managers;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play Store's side of in-app updates under Robolectric: AppUpdateManagerFactory hands out the update library's
 * own FakeAppUpdateManager, whose answer is "no update" unless the test calls updateAvailable first.
 */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory
{
	/** The managers handed out, in order. */
	public static final List<FakeAppUpdateManager> stores = new ArrayList<>();
	private static Integer availableVersionCode;

	/** From now on the store offers this version. */
	public static void updateAvailable(int versionCode)
	{
		availableVersionCode = versionCode;
	}

	@Implementation
	protected static AppUpdateManager create(Context context)
	{
		FakeAppUpdateManager store = new FakeAppUpdateManager(context);
		if (availableVersionCode != null)
			store.setUpdateAvailable(availableVersionCode);
		stores.add(store);
		return store;
	}

	@Resetter
	public static void reset()
	{
		stores.clear();
		availableVersionCode = null;
	}
}
