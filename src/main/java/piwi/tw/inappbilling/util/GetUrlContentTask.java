/*
 * Fetches a URL's body as text off the main thread. doInBackground reads the whole response into
 * memory and decodes it as UTF-8. onPostExecute, which AsyncTask runs on the main thread, passes
 * the string to the delegate.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs params[0] and hands the body, or on failure the error's message, to the delegate on the
 * main thread.
 */
public class GetUrlContentTask extends AsyncTask<String, Void, String> {
	private final ITaskDelegate mDelegate;

	public GetUrlContentTask(Activity activity, ITaskDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1)
					body.write(buf, 0, len);
				return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure becomes the exception's message, including a 4xx or 5xx status, which
			// makes getInputStream throw. The delegate gets a plain String either way and cannot
			// tell the two apart by type.
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mDelegate.taskCompletionResult(result);
	}
}
