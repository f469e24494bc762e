package com.dornero.ocjpad.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class Utils {

	/**
	 * Whoever shows the splash: told to go on with the ads once no update is taken.
	 */
	public interface UpdateController {
		/**
		 * checkUpdate always passes 0.
		 */
		void showAds(long delaytime);
	}

	/** The installed versionName, "" when the package can't be read. */
	public static String getVer(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Gives "Mozilla/5.0 (Linux; Android <release>; <model>) ocjpad/<versionName>". The version is
	 * empty when getVer can't read the package.
	 */
	public static String getUserAgent(Context context) {
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
				+ ") ocjpad/" + getVer(context);
	}

	/**
	 * syncContext has to run first; without it the getter returns null on a cold process.
	 */
	public static String getDeviceId(Context context) {
		OpenUDID.syncContext(context);
		return OpenUDID.getOpenUDIDInContext();
	}

	public static byte[] getResponseData(HttpEntity entity) throws IOException {
		return EntityUtils.toByteArray(entity);
	}

	public static String getResponseString(byte[] data, String charset)
			throws UnsupportedEncodingException {
		return new String(data, charset);
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 9dp at density 1.5 is 13.5, plus 0.5 gives 14.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Offers the server's newer version (Constants.versionInfo) when it ranks above the installed
	 * one; updateYN "Y" makes the update compulsory. Otherwise, or when the offer is put off, the
	 * controller goes on with showAds.
	 */
	public static void checkUpdate(final Context context, final UpdateController controller) {
		// With no server version, or one not ranked above the installed one, nothing is offered.
		// The VersionTools numbers make "2.10.0" rank above "2.9.0".
		if (Constants.versionInfo == null || VersionTools.convertVersionNameToInt(
				Constants.versionInfo) <= VersionTools.convertVersionNameToInt(getVer(context))) {
			controller.showAds(0);
			return;
		}
		// Only exactly "Y" forces the update; any other value, null included, leaves it optional.
		final boolean forced = "Y".equals(Constants.updateYN);
		// Not cancelable, so back can't dismiss it; the flow goes on only through a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage(Constants.newversionMsg).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.downloadUrl)));
						// A forced update never reaches showAds.
						if (!forced) {
							controller.showAds(0);
						}
					}
				});
		// Only an optional update gets the put-off button.
		if (!forced) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					controller.showAds(0);
				}
			});
		}
		builder.show();
	}
}
