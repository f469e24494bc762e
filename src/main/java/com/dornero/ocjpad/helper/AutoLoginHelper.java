/*
 * Exposes a static login-saving hook whose body performs no action.
 */
package com.dornero.ocjpad.helper;

import android.content.Context;

public class AutoLoginHelper {
	public static void saveLoginInfo(Context context) {
	}

}
