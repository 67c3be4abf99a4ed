/*
 * Checks a server for a newer app version and offers to download it. checkForUpdate fetches a
 * comma-separated version record on a worker thread, compares its version code with the installed
 * one, and posts a result code to handler. handler runs on the thread that created the checker and
 * shows a prompt or a toast. Choosing download in any of the three dialogs builds an
 * ApkDownloadDialog and starts an ApkDownloadTask with the same path under the external storage
 * download folder. Automatic checks are limited to once a day by dates in shared preferences,
 * which ApkDownloadDialog also writes after a finished download.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 检查更新
 * 
 */
public class UpdateChecker {

	/**
	 * 请求失败
	 */
	static final int MSG_FETCH_FAILED = 0;
	/**
	 * 找到新版本
	 */
	static final int MSG_UPDATE_FOUND = MSG_FETCH_FAILED + 1;
	/**
	 * 没有新版本
	 */
	static final int MSG_LATEST = MSG_UPDATE_FOUND + 1;

	/**
	 * 网络异常
	 */
	static final int MSG_NO_NETWORK = MSG_LATEST + 1;

	private Context context;

	/**
	 * When true, a loading dialog is shown, the daily limit is bypassed and failures are reported
	 * by toast.
	 */
	private boolean manual;
	private AlertDialog dialog;
	private UpdateInfo updateInfo;
	// 1手动 0自动检测更新
	private int mode;

	/**
	 * Created only for manual checks; handleMessage dismisses it whatever the result.
	 */
	private LoadingDialog progressDialog;

	/**
	 * Day-level pattern used both to store and to parse the preference dates, matching the one
	 * ApkDownloadDialog writes.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Names shared with ApkDownloadDialog, which writes updateDateKey and both version keys after
	 * a download.
	 */
	interface UpdatePrefsKeys {
		String prefsName = "cbt_upgrade_setting";
		String updateDateKey = "updatedate";
		String apkVersionKey = "apkversion";
		String apkVersionCodeKey = "apkvercode";
		String checkDateKey = "checkdate";
	}

	public UpdateChecker(Context context, boolean manual, int type) {
		this.context = context;
		this.manual = manual;
		this.mode = type;
	}

	/**
	 * 检测是否有新版本
	 */
	public void checkForUpdate() {
		if (manual) {
			// 取消可以显示在更新界面
			progressDialog = LoadingDialog.show(context, "正在检查更新...", true, false);
		}
		// Network access and parsing run off the UI thread; results reach the UI only as handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				String updateInfor;
				if (!HttpClient.isNetworkAvailable(context)) {
					handler.sendEmptyMessage(MSG_NO_NETWORK);
				} else {
					// When the check is neither manual nor due today, no message is sent, so the
					// handler never runs and nothing is shown.
					if (manual || shouldCheckToday()) {
						// 访问url,获取版本更新信息
						updateInfor = HttpUtils.get(AppConstants.UPDATE_URL);
						Log.d("updata_info", "updata_info="+updateInfor);

						try {

							// Expects at least six fields in this order: version name, file size,
							// version code, file name, checksum, download URL. A line starting
							// 2.1,5MB,21,app.apk gives version code 21. Too few fields, a
							// non-numeric code or a null response throws, and the catch turns that
							// into MSG_FETCH_FAILED.
							String[] updateInfoList = updateInfor.split(",");
							String versionName = updateInfoList[0];
							String fileSize = updateInfoList[1];
							int versionCode = Integer.parseInt(updateInfoList[2]);
							String fileName = updateInfoList[3];
							String checksum = updateInfoList[4];
							String downloadUrl = updateInfoList[5];
							updateInfo = new UpdateInfo(downloadUrl, versionName, fileSize, versionCode, fileName, checksum);
							// The check date is saved only when a newer version is found, so
							// MSG_LATEST leaves it unchanged.
							if (updateInfo != null && hasNewerVersion()) {
								saveCheckDate();// 保存检测更新日期
								handler.sendEmptyMessage(MSG_UPDATE_FOUND);
							} else {
								handler.sendEmptyMessage(MSG_LATEST);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_FETCH_FAILED);
						}
					}
				}
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before every result so a manual check's loading dialog never stays open.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			switch (msg.what) {

			// The prompt opens for automatic checks too, because only the toast cases test manual.
			case MSG_UPDATE_FOUND:

				showUpdatePrompt();
				break;

			case MSG_LATEST:
				// Requires mode to be 1 as well as manual, so a manual check with another mode
				// finds the latest version silently.
				if (manual && 1 == mode) {
					Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;

			case MSG_FETCH_FAILED:
				if (manual) {
					Toast.makeText(context, "从服务器获取更新数据失败", Toast.LENGTH_SHORT).show();
				}
				break;

			case MSG_NO_NETWORK:
				if (manual) {
					Toast.makeText(context, "网络连接不正常", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/**
	 * Lists version name and file size, and its download button starts the same download as
	 * showUpdatePrompt.
	 */
	private void showUpdateDialog() {
		StringBuffer sb = new StringBuffer();
		sb.append("版本号：" + updateInfo.getVersionName() + "\n");
		sb.append("文件大小：" + updateInfo.getFileSize());

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新").setMessage(sb.toString());
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 配置路径
				String apkStorePath = Environment.getExternalStorageDirectory() + "/download/";
				// The server's file name is appended to the download folder, and this one path
				// goes both to the task for writing and to ApkDownloadDialog for installing, so
				// the two agree.
				String saveFileName = apkStorePath + updateInfo.getFileName();
				ApkDownloadDialog downloadApkDialog = new ApkDownloadDialog(context, saveFileName, updateInfo.getVersionName(),
						updateInfo.getVersionCode());

				ApkDownloadTask dt = new ApkDownloadTask(downloadApkDialog);
				dt.execute(updateInfo.getDownloadUrl(), saveFileName);
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		// The system alert window type lets the dialog appear above other windows, which the
		// platform allows only with the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param text
	 */
	public void showConfirmDialog(Context context, String text, String canneltext, String comfirmtext) {
		// Inflates the layout with the caller's context but builds the download dialog with the
		// checker's own; it needs updateInfo from an earlier successful check.
		LayoutInflater inflater;
		inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.dialog, null);
		Button cannl = (Button) convertView.findViewById(R.id.bt_cannl);
		Button confirm = (Button) convertView.findViewById(R.id.bt_confirm);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		cannl.setText(canneltext);
		confirm.setText(comfirmtext);
		title.setText(text);
		final AlertDialog confirmDialog = new AlertDialog.Builder(context).create();

		confirmDialog.setView(convertView, 0, 0, 0, 0);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f;
		window.setAttributes(lp);

		cannl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 配置路径
				String apkStorePath = Environment.getExternalStorageDirectory() + "/download/";
				String saveFileName = apkStorePath + updateInfo.getFileName();
				// UpdateChecker.this is spelled out because the method parameter context shadows
				// the field.
				ApkDownloadDialog downloadApkDialog = new ApkDownloadDialog(UpdateChecker.this.context, saveFileName,
						updateInfo.getVersionName(), updateInfo.getVersionCode());

				ApkDownloadTask dt = new ApkDownloadTask(downloadApkDialog);
				dt.execute(updateInfo.getDownloadUrl(), saveFileName);
				confirmDialog.dismiss();

			}
		});

	}

	/**
	 * 显示更新提示对话框
	 */
	public void showUpdatePrompt() {
		// "是" starts the download and "否" only closes the prompt.
		new AlertDialog.Builder(context).setTitle("更新").setMessage("当前版本不是最新版本，您需要更新吗？")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 配置路径
						String apkStorePath = Environment.getExternalStorageDirectory() + "/download/";
						String saveFileName = apkStorePath + updateInfo.getFileName();
						ApkDownloadDialog downloadApkDialog = new ApkDownloadDialog(context, saveFileName, updateInfo.getVersionName(),
								updateInfo.getVersionCode());
						ApkDownloadTask dt = new ApkDownloadTask(downloadApkDialog);
						dt.execute(updateInfo.getDownloadUrl(), saveFileName);
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * Returns true on first use, false within a day of the last download date, and otherwise true
	 * only when no check date was saved today.
	 */
	private boolean shouldCheckToday() {
		// 获取"上次检查更新日期"和"更新内容下载日期"
		SharedPreferences prefs = context.getSharedPreferences(UpdatePrefsKeys.prefsName, Context.MODE_PRIVATE);
		String checkDate = prefs.getString(UpdatePrefsKeys.checkDateKey, "");
		String updateDate = prefs.getString(UpdatePrefsKeys.updateDateKey, "");

		Log.i("----checkDate-", checkDate);
		Log.i("---updateDate-", updateDate);
		Log.d("checkDate", "checkDate="+checkDate);
		Log.d("updateDate", "updateDate="+updateDate);

		// 第一次检测
		if ("".equals(checkDate) && "".equals(updateDate)) {

			// First use seeds both dates and the installed version so later calls have something
			// to compare, and returns true so this automatic run checks.
			int versionCode = AppUtils.getVersionCode(context);
			String versionName = AppUtils.getVersionName(context);
			String toDate = dateFormat.format(new Date());
			prefs.edit().putString(UpdatePrefsKeys.checkDateKey, toDate).putString(UpdatePrefsKeys.updateDateKey, toDate)
					.putString(UpdatePrefsKeys.apkVersionKey, versionName) // 设置apk版本号
					.putInt(UpdatePrefsKeys.apkVersionCodeKey, versionCode) // 设置apk版本code
					.commit();
			return true;
		} else {
			// 两次间隔天数大于等于1天，才需要每天检查
			long interval = 0l;
			try {
				// Whole days since the download date, rounded down: the parsed date is midnight,
				// so a date saved yesterday read today at 15:00 gives 39 h / 24 = 1, and one saved
				// today gives 0.
				interval = (new Date().getTime() - dateFormat.parse(updateDate).getTime()) / 1000 / 3600 / 24;
				if (interval < 1) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A stored date that cannot be parsed stops automatic checks until the value
				// changes.
				return false;
			}

			// 只有当前日期与上次检查日期不一致，才符合每天检查一次的条件
			return !checkDate.equalsIgnoreCase(dateFormat.format(new Date()));
		}
	}

	/**
	 * 保存检测日期
	 */
	private void saveCheckDate() {
		// 存取当前检测时间
		context.getSharedPreferences(UpdatePrefsKeys.prefsName, Context.MODE_PRIVATE).edit().putString(UpdatePrefsKeys.checkDateKey, dateFormat.format(new Date())).commit();
	}

	/**
	 * 判断是否有更新版本
	 * 
	 * @return
	 */
	private boolean hasNewerVersion() {
		// Only version codes are compared, and an equal code counts as not newer.
		int localVersion = AppUtils.getVersionCode(context);
		return updateInfo.getVersionCode() > localVersion;
	}
}
