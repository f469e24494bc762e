/*
 * Sets up process-wide services when the app starts and caches device and app identifiers in
 * static fields. Android calls onCreate once per process. It configures the shared image loader
 * and initializes JPush with debug mode on. It then fills deviceId, imeiNumber, macAddress,
 * deviceModel, systemNum and version, which stay null until then; JsonHelper copies several of
 * them into request headers.
 */
package com.dornero.ocjpad;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dornero.ocjpad.helper.OpenUDID;
import com.dornero.ocjpad.helper.Utils;

public class OcjPadApplication extends Application {

	/**
	 * Assigned the framework-created instance in onCreate, so getInstance returns that object once
	 * startup has run.
	 */
	private static OcjPadApplication singleton;
	public static String version;
	public static String deviceModel;
	public static String systemNum;
	public static String deviceId;
	public static String imeiNumber;
	public static String macAddress;
	public static boolean isException = false;

	public static OcjPadApplication getInstance() {
		if (singleton == null) {
			synchronized (OcjPadApplication.class) {
				if (singleton == null) {
					singleton = new OcjPadApplication();
				}
			}
		}
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		// Configured first so any later image display call finds the loader initialized.
		initImageLoader(getApplicationContext());
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		OpenUDID.syncContext(this);
		deviceId = OpenUDID.getOpenUDIDInContext();
		imeiNumber = OpenUDID.generateImeiId(this);
		macAddress = OpenUDID.generateWifiId(this);
		deviceModel = Build.MODEL;
		systemNum = Build.VERSION.RELEASE;
		version = Utils.getVer(this);
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(8)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
