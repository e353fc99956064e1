/*
 * Runs one download on an AsyncTask background thread and hands the resulting text back on the UI
 * thread. A task is built with either a URL or an ObjectMap request. fetch uses the request when
 * one was given and otherwise downloads the URL. onPostExecute passes the string unchanged to
 * downloader.deliver.
 */
package jp.ne.valrevex.util.andr_applet;

import android.net.Uri;
import android.os.AsyncTask;

class LoadTask extends AsyncTask
{
	private Downloader downloader;
	private String url;
	private ObjectMap request;
	public LoadTask(Downloader downloader, String url)
	{
		this.downloader = downloader;
		this.url = url;
	}
	/**
	 * リクエストがあればそれを、なければURLを使ってダウンロードする
	 */
	protected String fetch(Uri.Builder... query)
	{
		String result = "";
		if (request != null) {
			result = downloader.downloadRequest(request); 
		}
		else {
			result = downloader.download(url);
		}
		return result;
	}
	public LoadTask(Downloader downloader,
			ObjectMap request)
	{
		this.downloader = downloader;
		this.request = request;
	}
	@Override
	protected Object doInBackground(Object... query)
	{
		return fetch((Uri.Builder[]) query);
	}
	@Override
	protected void onPostExecute(Object result)
	{
		// Runs on the UI thread and hands the result, or null, to the downloader's listener.
		downloader.deliver((String) result);
	}
}
