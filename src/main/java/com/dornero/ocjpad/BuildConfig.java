package com.dornero.ocjpad;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
