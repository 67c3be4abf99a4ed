/*
 * Downloads a file over HTTPS on a background thread, writes it to a local path and reports start,
 * percentage and outcome to an UpdateCallback. onPreExecute calls onStart, doInBackground streams
 * the body while publishing progress, and onPostExecute turns the returned status string and the
 * callback's cancel flag into a result and a message.
 */
package app.update;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载apk任务。. 执行过程：doInBackground -> onProgressUpdate -> onPostExecute
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

	/**
	 * Kept in a field so onCancelled can disconnect it.
	 */
	private HttpsURLConnection conn;

	private UpdateCallback callback;

	public ApkDownloadTask(UpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {// 在doInBackground执行前执行
		callback.onStart();
		super.onPreExecute();
	}

	/**
	 * 第一个参数为下载地址，第二个参数为下载文件路径
	 */
	@Override
	protected String doInBackground(String... params) {
		String strUrl = params[0];
		String localFilePath = params[1];
		// 判断网络是否正常。
		if (!AppUtils.isUrlAvailable(strUrl)) {
			// Nothing is opened; onPostExecute maps this status to the server-connection message.
			return "netfail";
		}
		InputStream is = null;
		FileOutputStream fos = null;
		String result;

		try {
			URL url = new URL(strUrl);
			// The cast requires an https URL; any other kind throws ClassCastException, which the
			// catch turns into "fail".
			conn = (HttpsURLConnection) url.openConnection();
			is = conn.getInputStream();
			// 为了得到下载文件进度
			int fileLength = conn.getContentLength();
			fos = new FileOutputStream(localFilePath);
			byte[] buffer = new byte[1024];
			int tmpLength = 0;
			int byteread = 0;
			// The flag is checked before every read, so a cancel stops the copy within one
			// 1024-byte chunk and still leaves the result at "success".
			while (!callback.isCancelled()) {// 判断是否做了取消操作。
				byteread = is.read(buffer);
				if (byteread == -1) {
					break;
				}
				tmpLength += byteread;
				// Float division keeps the fraction: 512000 of 1024000 bytes gives 0.5 × 100 = 50.
				int progress = (int) (((float) tmpLength / (float) fileLength) * 100);
				this.publishProgress(Integer.valueOf(progress));
				fos.write(buffer, 0, byteread);
			}
			fos.flush();
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// 关闭流失败也视为下载失败
				result = "fail";
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {// 更新当前进度
		callback.onProgress(progress[0]);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {// doInBackground的返回值传递这里
		// Cancel is tested first because a cancelled loop still returns "success".
		if (callback.isCancelled()) {
			callback.onResult(false, "版本更新下载已取消");
		} else if ("success".equals(result)) {// 下载完成。
			callback.onResult(true, null);
		} else if ("netfail".equals(result)) {
			callback.onResult(false, "连接服务器失败");
		} else {
			callback.onResult(false, "版本更新失败");
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute when the task itself is cancelled, so the callback then
		// gets no onResult.
		if (conn != null) {
			conn.disconnect();// 取消连接
		}
		super.onCancelled();
	}

}
