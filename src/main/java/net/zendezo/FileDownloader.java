/*
 * Downloads a file over HTTP in parallel byte ranges into one preallocated file. The constructor
 * makes one plain GET to learn the length and fixes the save path. download then sizes the file,
 * splits it into contiguous ranges and runs downloadRange for each on a fixed pool. All workers
 * add to one shared AtomicInteger, which the calling thread polls every 100 ms for progress, then
 * rethrows the cause of the first failed part in submission order.
 */
package net.zendezo;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one file into saveDir, under the last segment of its url, as threadCount byte ranges
 * fetched at once.
 */
public class FileDownloader {
	private final URL mUrl;
	private final File mSaveFile;
	private final int mThreadCount;
	private final int mFileSize;

	/**
	 * Asks the server for the file's length; throws when it answers other than 200 or gives none.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadCount) throws Exception {
		mUrl = new URL(downloadUrl);
		mThreadCount = threadCount;
		String path = mUrl.getPath();
		mSaveFile = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new Exception("server response code " + code + " for " + downloadUrl);
			// getContentLength returns an int and gives -1 when the header is missing, so the
			// check below also rejects that case.
			mFileSize = conn.getContentLength();
			if (mFileSize <= 0)
				throw new Exception("unknown file size for " + downloadUrl);
		} finally {
			conn.disconnect();
		}
	}

	public int getFileSize() {
		return mFileSize;
	}

	/**
	 * Reports the bytes done so far as they grow, and returns the total. Throws when a part fails.
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
		// Sizing the file up front lets each worker seek to its own offset and write in any order.
		file.setLength(mFileSize);
		file.close();
		final AtomicInteger done = new AtomicInteger();
		// Ceiling division: 300000 bytes over 4 threads gives blocks of 75000, so the ranges run
		// 0-74999, 75000-149999, 150000-224999 and 225000-299999.
		int block = (mFileSize + mThreadCount - 1) / mThreadCount;
		ExecutorService pool = Executors.newFixedThreadPool(mThreadCount);
		List<Future<?>> parts = new ArrayList<Future<?>>();
		for (int i = 0; i < mThreadCount; i++) {
			final int start = i * block;
			final int end = Math.min(mFileSize, start + block) - 1;
			// A small file can run out of bytes before the threads do. With 5 bytes over 4
			// threads, block is 2 and the ranges are 0-1, 2-3 and 4-4; the fourth would start at
			// 6, past end 4, so only three parts run.
			if (start > end)
				break;
			parts.add(pool.submit(() -> {
				downloadRange(start, end, done);
				return null;
			}));
		}
		// After shutdown, awaitTermination returns true once every submitted part has finished,
		// which ends the polling loop.
		pool.shutdown();
		int reported = 0;
		// Reports only when the count has changed since the last report, so the listener sees a
		// non-decreasing series without repeats.
		while (!pool.awaitTermination(100, TimeUnit.MILLISECONDS)) {
			if (done.get() != reported) {
				reported = done.get();
				listener.onDownloadSize(reported);
			}
		}
		for (Future<?> part : parts) {
			try {
				part.get();
			} catch (ExecutionException e) {
				// get wraps what a part threw; unwrapping rethrows it, for example downloadRange's
				// non-206 message. Parts after the first failed one are not checked.
				throw (Exception) e.getCause();
			}
		}
		// The loop can end before the last bytes are reported, so this final report always carries
		// the full count.
		listener.onDownloadSize(done.get());
		return done.get();
	}

	private void downloadRange(int start, int end, AtomicInteger done) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			int code = conn.getResponseCode();
			// Only 206 shows that the server honoured the range; a 200 would carry the whole file,
			// written from start.
			if (code != HttpURLConnection.HTTP_PARTIAL)
				throw new Exception("server response code " + code + " for bytes " + start + "-" + end);
			// Each worker opens its own RandomAccessFile, so its seek does not move another
			// worker's position.
			try (InputStream in = conn.getInputStream();
					RandomAccessFile out = new RandomAccessFile(mSaveFile, "rw")) {
				out.seek(start);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					// The count grows per chunk, so progress advances during a range and not only
					// at its end.
					done.addAndGet(len);
				}
			}
		} finally {
			conn.disconnect();
		}
	}
}
