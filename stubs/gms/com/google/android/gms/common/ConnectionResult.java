/*
 * Stand-in for Google Play services' ConnectionResult, which is not here: Play services is an app
 * of the device. Only the value that MainActivity reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
