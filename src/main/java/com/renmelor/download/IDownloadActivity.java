/*
 * Receives the downloader's result: resultID -1 on success, any other value on failure.
 */
package com.renmelor.download;

public interface IDownloadActivity
{
	void onResult(String resultCode, int resultID);
}
