/*
 * Shows a download progress dialog for an update package and, once the download reports success,
 * records the new version in shared preferences and starts the package installer. ApkDownloadTask
 * drives it through the UpdateCallback methods. onStart builds the dialog, onProgress updates the
 * bar and the shared progress value, isCancelled reports the cancel button's flag, and onResult
 * closes the dialog and then installs or shows the error. Context, file path, dialog and progress
 * are static, so the most recently built instance decides what dismissDialog, resumeDialog and
 * installApk act on.
 */
package app.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.homehelper.activity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ApkDownloadDialog implements UpdateCallback {
	/**
	 * Static so other screens can hide and reshow the dialog through the static helpers; it stays
	 * null until onStart has built it once.
	 */
	public static AlertDialog progressDialog;
	/**
	 * Last percentage passed to onProgress; resumeDialog starts the installer instead of reshowing
	 * the dialog when it equals 100.
	 */
	static int progress = 0;
	/**
	 * Set by the cancel button and polled by the download loop through isCancelled; the
	 * constructor resets it, so a new download never inherits an earlier cancel.
	 */
	public static boolean cancelled;
	/**
	 * Overwritten by every construction, and the static installApk reads it together with apkPath.
	 */
	private static Context context;
	private static String apkPath;
	private ProgressBar progressBar;
	private TextView progressText;
	private int versionCode;
	private String versionName;
	private LayoutInflater inflater;
	Notification notification;
	NotificationManager notificationManager;
	RemoteViews notificationView;

	private AlertDialog pendingDialog;

	public ApkDownloadDialog(Context context, String apkPath, String versionName, int versionCode) {
		// 必须传递进来
		ApkDownloadDialog.context = context;
		this.versionCode = versionCode;
		ApkDownloadDialog.apkPath = apkPath;
		this.versionName = versionName;
		inflater = LayoutInflater.from(context);
		// 新的下载开始前清除上一次的取消状态
		cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onProgress(int progress) {
		// Runs on the UI thread with the value ApkDownloadTask computed; the static copy lets
		// resumeDialog recognise a finished download later.
		progressBar.setProgress(progress);
		progressText.setText("进度：" + progress + "%");
		ApkDownloadDialog.progress = progress;
	}

	@Override
	public void onResult(boolean result, String msg) {
		// Null when onStart found no external storage and built no dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result) {
			// Date and version are saved before the installer starts, so UpdateChecker's one-day
			// interval is measured from this completed download.
			saveUpdateDate();
			installApk();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		// Without external storage no dialog is built and progressDialog keeps whatever an earlier
		// download left in it.
		if (AppUtils.isExternalStorageAvailable(context)) {
			// 配置路径
			String apkStorePath = Environment.getExternalStorageDirectory() + "/download/";
			File destDir = new File(apkStorePath);
			if (!destDir.exists()) {
				// mkdir creates only the last directory level, and its result is ignored.
				destDir.mkdir();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			View convertView = inflater.inflate(R.layout.upgrade_apk, null);
			progressText = (TextView) convertView.findViewById(R.id.progressCountText);
			// 初始化进度条显示进度为0
			progressText.setText("进度：0");
			progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			Button cannl = (Button) convertView.findViewById(R.id.bt_cannl);
			progressDialog = builder.create();
			progressDialog.setView(convertView, 0, 0, 0, 0);
			// Touching outside never closes the dialog; only the cancel button below does.
			progressDialog.setCanceledOnTouchOutside(false);
			Window window = progressDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// An alpha of 0.9 makes the dialog window slightly transparent.
			lp.alpha = 0.9f;
			window.setAttributes(lp);
			progressDialog.show();

			cannl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is set before dismissing, so the task's loop stops at its next read
					// and onPostExecute reports the cancel message.
					cancelled = true;
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 保存检测日期（如果版本已经下载到本地，则该值为下载完成时的时间）
	 */
	private void saveUpdateDate() {
		// Same day-level pattern that UpdateChecker parses back in shouldCheckToday.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		context.getSharedPreferences(UpdateChecker.UpdatePrefsKeys.prefsName, Context.MODE_PRIVATE)
				// 打开偏好设置
				.edit()// 设置编辑模式
				.putString(UpdateChecker.UpdatePrefsKeys.updateDateKey, dateFormat.format(new Date()))
				// 设置覆盖更新的时间
				.putString(UpdateChecker.UpdatePrefsKeys.apkVersionKey, versionName)// 设置覆盖更新的apk版本号
				.putInt(UpdateChecker.UpdatePrefsKeys.apkVersionCodeKey, versionCode)// 设置覆盖更新的apk版本code
				.commit();

	}

	/**
	 * 执行下载安装
	 */
	private static void installApk() {
		// Returns without any message when the file is missing, for example after a failed
		// download.
		File file = new File(apkPath);
		if (!file.exists()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android N a plain file URI may not be handed to another app, so a FileProvider
		// content URI with a temporary read grant is used; older versions get the file URI
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(context, "com.example.cameratest.fileprovider", file);
			// NEW_TASK lets startActivity work when the stored context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * Builds a notification with a custom progress layout and an empty-intent PendingIntent,
	 * storing both in the fields that NotificationProgressTask updates; it must run before that
	 * task.
	 */
	private void createNotification() {
		// 实例化通知管理器
		notificationManager = (NotificationManager) ApkDownloadDialog.context
				.getSystemService(ApkDownloadDialog.context.NOTIFICATION_SERVICE);
		// 实例化通知对象
		notification = new Notification(R.drawable.ic_launcher, "下载", System.currentTimeMillis());
		// 自定义视图
		RemoteViews contentView = new RemoteViews(ApkDownloadDialog.context.getPackageName(), R.layout.notification);
		notification.contentView = contentView;
		PendingIntent contentIntent = PendingIntent.getActivity(ApkDownloadDialog.context,
				com.aspsine.irecyclerview.R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
	}

	/**
	 * Repeats the progress notification from the shared static progress value, which onProgress
	 * writes on the UI thread, until that value reaches 100.
	 */
	class NotificationProgressTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			while (progress < 100) {
				Log.d("progressNum", "progressNum=" + progress);

				notification.contentView.setTextViewText(R.id.noti_tv, progress + "%");// 百分比
				notification.contentView.setProgressBar(R.id.noti_pd, 100, progress, false);
				notificationManager.notify(0, notification);
			}

			return null;

		}

	}

	/**
	 * Dismiss下载应用进度框
	 */
	public static void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Resume下载应用进度框
	 */
	public static void resumeDialog() {
		// Acts only when a dialog exists and is hidden; at 100 percent there is nothing left to
		// download.
		if (progressDialog != null && !progressDialog.isShowing()) {
			// 判断进度是否已经完成
			if (progress == 100) {
				// The same install as after a download: through the FileProvider from Android 7.
				installApk();
			} else {
				// 未完成显示这下载框
				progressDialog.show();
			}
		}
	}

	/**
	 * 是否隐藏下载框
	 * 
	 * @return
	 */
	public static boolean isDialogHidden() {
		// False both when no dialog was ever built and when it is currently showing.
		return progressDialog != null && !progressDialog.isShowing();
	}

	/**
	 * 是否显示下载框
	 * 
	 * @return
	 */
	public static boolean isDialogShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

}
