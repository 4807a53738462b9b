/*
 * Copies an input stream to an output stream on its own thread, 8192 bytes at a time, until end of
 * stream, an IOException or killMe. Public fields let other threads poll progress: timestamp and
 * reading.
 */
package com.renmelor.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ReadThread extends Thread
{
	private InputStream in = null;
	private OutputStream out = null;

	private byte[] buffer = new byte[8192];
	public volatile boolean killMe = false;
	public volatile long timestamp = System.currentTimeMillis();
	public volatile boolean reading = true;
	
	public ReadThread(InputStream inputStream, OutputStream outputStream)
	{
		this.in = inputStream;
		this.out = outputStream;
	}

	public void run()
	{
		int cnt = 0;
		do {
			try
			{
				// Refreshes timestamp only after a read that returned data.
				if (cnt != 0) {
					timestamp = System.currentTimeMillis();
				}
				
				cnt = in.read(buffer);
				// Checked only after read returns, so a blocked read is not interrupted.
				if (killMe) {
					break;
				}
				else if (cnt == 0) {
					Logging.DEBUG_OUT("0 BYTES READ>>>");
					continue;
				}
				else if (cnt > 0) {
					this.out.write(buffer, 0, cnt);
				}
			}
			catch (IOException ioE)
			{
				Logging.DEBUG_OUT("Problem in ReadThread:" + ioE);
				break;
			}
		}
		while (cnt != -1);
		reading = false;
	}
}
