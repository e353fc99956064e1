package jp.ne.valrevex.util.andr_applet;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP client for the game's server. A request is a GET, or a POST when it has a body (form
 * fields). The blocking calls return the reply text, or null when there is no reply or the
 * status is not 2xx. The calls with a StringListener run on a LoadTask and hand the same value
 * to onText on the UI thread.
 */
public class Downloader {
	private String url;
	private String encoding = "UTF-8";
	private String body;
	private StringListener listener;

	public void setUrl(String aUrl) {
		url = aUrl;
	}

	public void setEncoding(String anEncoding) {
		encoding = anEncoding;
	}

	/**
	 * Title text for a server status code (-3 no reply, -4 login rejected, -10 no error log,
	 * -98 other error): string resource "TITLE_ERROR_" + (-status). "" when there is none.
	 */
	public static String getTitle(int status) {
		// Example: status -3 reads the resource "TITLE_ERROR_3".
		return AppContext.getCommonText().getRawString("TITLE_ERROR_" + (-status));
	}

	/**
	 * Message text for a server status code: string resource "ERROR_" + (-status). "" when there
	 * is none.
	 */
	public static String getMessage(int status) {
		return AppContext.getCommonText().getRawString("ERROR_" + (-status));
	}

	/** Posts the form fields to the URL. */
	public String post(ObjectMap form) {
		return send(url, toFormBody(form));
	}

	public void post(ObjectMap form, StringListener aListener) {
		listener = aListener;
		// The listener is kept in this object; LoadTask hands the reply back through deliver.
		new LoadTask(this, form).execute(new Uri.Builder[0]);
	}

	public String downloadRequest(ObjectMap form) {
		return post(form);
	}

	/** Posts an already encoded form body to the URL; an empty body makes it a GET. */
	public String request(String aBody) {
		body = aBody;
		return send(url, aBody);
	}

	public void request(String aBody, StringListener aListener) {
		body = aBody;
		// The body is stored so that the null-URL download sends this downloader's URL and body.
		download(null, aListener);
	}

	/** A GET of aUrl; null sends this downloader's own request (URL and body) instead. */
	public String download(String aUrl) {
		return aUrl == null ? send(url, body) : send(aUrl, null);
	}

	public void download(String aUrl, StringListener aListener) {
		listener = aListener;
		new LoadTask(this, aUrl).execute(new Uri.Builder[0]);
	}

	/** Called by LoadTask on the UI thread. */
	void deliver(String result) {
		if (listener != null) {
			listener.onText(result);
		}
	}

	/**
	 * Builds "k1=v1&k2=v2" with every name and value URL-encoded in the chosen encoding; a null
	 * value becomes the text "null". Example: a=1 and b="x y" give "a=1&b=x+y". An encoding
	 * failure returns null, and send then issues a GET.
	 */
	private String toFormBody(ObjectMap form) {
		StringBuilder sb = new StringBuilder();
		Object[] keys = form.keys();
		try {
			for (int i = 0; i < keys.length; i++) {
				// An ampersand goes before every field except the first.
				if (sb.length() != 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(keys[i].toString(), encoding));
				sb.append('=');
				sb.append(URLEncoder.encode(String.valueOf(form.get(keys[i])), encoding));
			}
		} catch (Exception e) {
			return null;
		}
		return sb.toString();
	}

	private String send(String aUrl, String aBody) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(aUrl).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			// Only a non-empty body makes a POST; null or "" leaves the default GET.
			if (aBody != null && aBody.length() != 0) {
				byte[] data = aBody.getBytes(encoding);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
				// Sends a Content-Length without buffering the body; this must be set before
				// getOutputStream.
				con.setFixedLengthStreamingMode(data.length);
				OutputStream out = con.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = con.getResponseCode();
			// Any status outside 200..299 gives null and the body is not read, the same as no
			// reply.
			if (code < 200 || 300 <= code) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
			byte[] buf = new byte[8192];
			int len;
			while (0 < (len = in.read(buf))) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The reply is decoded with the same encoding as the request body.
			return bos.toString(encoding);
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null) {
				// Runs after every outcome, including exceptions and non-2xx replies.
				con.disconnect();
			}
		}
	}
}
