/*
 * Holds one parsed server version record: download URL, version name, file size as text, version
 * code, file name and checksum. UpdateChecker fills it from the comma-separated response and reads
 * it to build the save path and the ApkDownloadDialog.
 */
package app.update;

import java.io.Serializable;

/**
 * 更新信息Bean
 * 
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 下载apk地址
	 */
	private String downloadUrl;
	/**
	 * 版本号
	 */
	private String versionName;
	/**
	 * 文件大小
	 */
	private String fileSize;

	/**
	 * Compared with the installed code by hasNewerVersion, and saved to preferences after a
	 * download.
	 */
	private int versionCode;

	/**
	 * Appended to the download folder path to name the saved file.
	 */
	private String fileName;

	private String checksum;

 

	/**
	 * 构造函数
	 * @param downloadUrl
	 * @param versionName
	 * @param fileSize
	 * @param versionCode
	 * @param fileName
	 * @param checksum
	 */
	public UpdateInfo(String downloadUrl, String versionName, String fileSize,int versionCode, String fileName, String checksum) {
		// The parameter order differs from the server record's field order, so UpdateChecker
		// reorders the split fields when calling this.
		super();
		this.downloadUrl = downloadUrl;
		this.versionName = versionName;
		this.fileSize = fileSize;
		this.versionCode = versionCode;
		this.fileName = fileName;
		this.checksum = checksum;
		
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
 


}
