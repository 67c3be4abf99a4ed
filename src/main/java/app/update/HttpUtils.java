/*
 * Fetches a URL synchronously through the shared HttpClient and returns the body as text, or null
 * when no response arrives or reading fails.
 */
package app.update;

import com.jaltanix.util.HttpClient;

import java.io.IOException;

import okhttp3.Response;

/**
 * 同步读取地址内容, 须在子线程调用
 */
public class HttpUtils {

	/**
	 * 返回响应正文, 请求失败返回null
	 */
	public static String get(String url) {
		Response response = HttpClient.getInstance().get(url);
		if (response == null) {
			return null;
		}
		try {
			return response.body().string();
		} catch (IOException e) {
			return null;
		} finally {
			// Closing in finally frees the response on both the success path and the error path.
			response.close();
		}
	}
}
