/*
 * Callback that a download uses to report a size as an int.
 */
package net.zendezo;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
