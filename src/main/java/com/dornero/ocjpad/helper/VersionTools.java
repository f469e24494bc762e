package com.dornero.ocjpad.helper;

/**
 * Turns a version name such as "1.10.2" into a number that keeps its order: each of the first
 * three parts takes two digits, so 1.10.0 (11000) ranks above 1.9.0 (10900).
 */
public class VersionTools {
	public static int convertVersionNameToInt(String versionName) {
		String[] parts = versionName.split("\\.");
		int result = 0;
		for (int i = 0; i < 3; i++) {
			// Parts past the third are ignored and missing ones count as 0, so "2.1" gives 20100.
			result = result * 100 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
		}
		return result;
	}
}
