/*
 * Lets ApkDownloadTask report start, progress and outcome, and poll for cancellation.
 */
package app.update;

public interface UpdateCallback {

	void onStart();

	void onProgress(int progress);

	void onResult(boolean result, String msg);

	boolean isCancelled();

}
