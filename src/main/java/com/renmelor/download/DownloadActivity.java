/*
 * Downloads the zip at the manifest's meta-data "content_url" on its own thread with ReadThread
 * (killed after STALL_MS without data), unpacks it into the asset folder and reports once through
 * onResult: -1 on success, 1 on any failure.
 */
package com.renmelor.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.*;

import java.io.*;
import java.net.*;
import java.util.zip.*;

import javax.microedition.khronos.opengles.GL10;

public class DownloadActivity implements Runnable
{
	/**
	 * The time in milliseconds the read may go without new data before run kills the connection
	 * and fails with "stalled".
	 */
	private static final long STALL_MS = 15000;
	private Activity activity;
	private IDownloadActivity caller;
	private File assetDir;
	private Thread thread;
	/**
	 * Both fields are volatile because kill reads them from the caller's thread while run sets
	 * them on the download thread.
	 */
	private volatile ReadThread readThread;
	private volatile HttpURLConnection connection;

	public DownloadActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setAssetPath(String path, boolean external)
	{
		assetDir = new File(external ? Environment.getExternalStorageDirectory() : activity.getFilesDir(), path);
	}

	/**
	 * Only caller is kept from the arguments. setAssetPath must come first, since the thread
	 * started here uses assetDir.
	 */
	public void init(Activity activity, IDownloadActivity caller, Context context, GL10 gl)
	{
		this.caller = caller;
		onResume();
	}

	public synchronized void onResume()
	{
		// thread is never reset, so each instance starts at most one download; resuming again
		// starts nothing.
		if (caller != null && thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Clearing caller first means that a later result reports nothing. kill then stops the poll
	 * loop and drops the connection.
	 */
	public synchronized void destroyDownloadActvity()
	{
		caller = null;
		kill();
	}

	private void kill()
	{
		if (readThread != null)
			readThread.killMe = true;
		if (connection != null)
			connection.disconnect();
	}

	/**
	 * This method is synchronized with destroyDownloadActvity, and it clears caller after the
	 * call, so onResult fires at most once.
	 */
	private synchronized void result(String text, int id)
	{
		if (caller != null)
			caller.onResult(text, id);
		caller = null;
	}

	public void run()
	{
		File zip = new File(assetDir, "content.zip");
		try {
			Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			connection = (HttpURLConnection) new URL(metaData.getString("content_url")).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			assetDir.mkdirs();
			OutputStream out = new FileOutputStream(zip);
			readThread = new ReadThread(connection.getInputStream(), out);
			readThread.start();
			// The loop polls every 100 ms and ends when reading turns false. A timestamp older
			// than STALL_MS counts as a stall.
			while (readThread.reading) {
				if (System.currentTimeMillis() - readThread.timestamp > STALL_MS) {
					kill();
					throw new IOException("stalled");
				}
				Thread.sleep(100);
			}
			out.close();
			// A length of -1 means no length header, so the check is skipped. With a header of
			// 2048 and a 1500-byte file, the check fails as "short body".
			long length = connection.getContentLengthLong();
			if (length >= 0 && zip.length() != length)
				throw new IOException("short body");
			unzip(zip);
			result("content ready", -1);
		} catch (Exception e) {
			Logging.DEBUG_OUT("Download failed: " + e);
			result(String.valueOf(e), 1);
		}
		// The archive is removed after success and failure alike, while the unpacked files stay.
		zip.delete();
	}

	private void unzip(File zip) throws IOException
	{
		int count = 0;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// count includes directory entries. A file that is not a zip yields no entry, so it
			// ends as "broken archive".
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; count++) {
				File file = new File(assetDir, entry.getName());
				(entry.isDirectory() ? file : file.getParentFile()).mkdirs();
				if (!entry.isDirectory())
					try (OutputStream out = new FileOutputStream(file)) {
						in.transferTo(out);
					}
			}
		}
		if (count == 0)
			throw new IOException("broken archive");
	}
}
