/*
 * GetUrlContentTask calls it with either the body or an error message.
 */
package piwi.tw.inappbilling.util;

/**
 * Receives the result of a background task on the main thread.
 */
public interface ITaskDelegate {
	void taskCompletionResult(String result);
}
