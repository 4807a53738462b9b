/*
 * Debug output of the download package, to android.util.Log.
 */
package com.renmelor.download;

import android.util.Log;

class Logging
{
	public static void DEBUG_OUT(String text)
	{
		Log.d("Download", text);
	}
}
