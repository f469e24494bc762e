/*
 * Declares the custom push-message permission name as a constant string.
 */
package com.dornero.ocjpad;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dornero.ocjpad.permission.JPUSH_MESSAGE";
	}
}
