/*
 * Writes SDK log records to two places and ships finished xlog files to remote storage. Each d/e/w
 * call wraps a type and payload in a LoggerItem and sends the same text to BaseUtil's logger and
 * to the xlog appender that initXLog opens under the cache directory. A heartbeat calls
 * tryToDoWorkWithHeart, which picks one .xlog file that is either from an earlier day or over the
 * size cap. It asks the configured domain for a presigned URL, PUTs the file there with device
 * metadata headers, and deletes the file on success. The settings read from shared preferences and
 * the isUploading flag are state shared across these steps.
 */
package com.cynorix.msdk.core.xlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class XLogger {

	/**
	 * Prefixes every line written here, both through BaseUtil and through xlog.
	 */
	private static final String TAG = "[MSDK]" + XLogger.class.getSimpleName();
	/**
	 * Event name passed to DataReportManager.trackAttribution when the presign request or the file
	 * PUT fails.
	 */
	private static final String MSDK_CURL_ERROR = "msdk_curl_error";

	// xlog 生成日志命名规则{namePrefix}_{date_data}_{index}.xlog
	public static final String NAME_PREFIX = "MSDKLog_And";

	//  日志类型
	//  启动时初始化xlog
	public static final String XLOG_INIT_XLOG = "init_xLog";
	public static final String XLOG_TRACE_LOG = "init_log";
	//  trace parent 打印的日志
	public static final String XLOG_TRACE_PARENT = "trace_parent";
	//  默认日志打印类型常量
	public static final String XLOG_CUSTOM_LOG = "custom_log";
	//  runtime error
	public static final String XLOG_RUNTIEM_ERROR = "run_time_error";
	public static final String XLOG_US_ENCRYPT = "us_encrypt";
	public static final String XLOG_US_ENCRYPT_ERROR = "us_encrypt_error";
	//  Xlog上传相关
	public static final String XLOG_GET_DID = "get_did";
	public static final String XLOG_UPLOAD_DID = "upload_did";
	/**
	 * Log type used when the presign-url request fails or its reply cannot be parsed.
	 */
	public static final String XLOG_GET_UPLOAD_URL = "get_upload_url";
	public static final String XLOG_DELETE_LOCAL_FILE = "delete_local_file";
	public static final String XLOG_UPDATE_CONFIG = "update_config";

	// 是否上报SDK日志信息
	private static boolean isEnableUploader = true;
	// 单个日志文件大小（默认100KB）
	private static int maxLogFileSize = 100;

	// xlog文件上传域名
	private static String API_DOMAIN = "";
	// xlog 文件上传APIs
	// 获取 uploadUrl的Api
	private static final String API_V1_PRESIGN_URL = "/tapi/v1/presign-url";
	//当前 是否已经在上传
	private boolean isUploading = false;
	//心跳计数
	private int heartCount = 0;
	// 10次 后不再执行
	private int MAX_HEART_TIMES = 10;
	// 单个日志文件大小的上下限 KB
	private int MIN_FILE_SIZE = 50;
	/**
	 * Bounds that getContextSettingForXLog uses to clamp the stored file size: a stored 20 becomes
	 * 50, a stored 5000 becomes 1000, and 200 stays 200.
	 */
	private int MAX_FILE_SIZE = 1000;


	/**
	 * Device and file details for the upload in progress. getUploadParamsFromServer replaces it
	 * for each upload, and both generatePostParam and the success callback read it.
	 */
	AWSParamItem awsParamItem = new AWSParamItem();

	/**
	 *  d log , trace_id 为空
	 */
	public static void d(CustomLog customLog) {
		// Uses the custom_log type with the CustomLog's JSON as payload and no trace parent.
		d(XLogger.XLOG_CUSTOM_LOG, customLog.convertToJson());
	}

	/**
	 *  d log , trace_id 不为空
	 */
	public static void d(CustomLog customLog, String traceId) {
		d(XLogger.XLOG_CUSTOM_LOG, customLog.convertToJson(), traceId);
	}
	/**
	 * d
	 */
	public static void d(String type, String data) {
		// The level "d" travels inside the LoggerItem, and the same text goes to BaseUtil's log
		// and then to the xlog file.
		LoggerItem logItem = new LoggerItem(type, data, "d");
		BaseUtil.MSDKLogD(TAG, logItem.toString());
		Log.d(TAG, logItem.toString());
	}
	/**
	 * d
	 */
	public static void d(String type, String data, String traceId) {
		LoggerItem loggerItem = new LoggerItem(type, data, "d");
		// Attaches the trace id as the record's trace parent, so the record can be tied to that
		// trace.
		loggerItem.setTraceParent(traceId);
		BaseUtil.MSDKLogD(TAG, loggerItem.toString());
		Log.d(TAG, loggerItem.toString());
	}

	/**
	 *  e log , trace_id为空
	 */
	public static void e(CustomLog customLog) {
		e(XLogger.XLOG_CUSTOM_LOG, customLog.convertToJson());
	}

	/**
	 *  e log , trace_id不为空
	 */

	public static void e(CustomLog customLog, String traceId) {
		e(XLOG_CUSTOM_LOG, customLog.convertToJson(), traceId);
	}
	/**
	 * e
	 */
	public static void e(String type, String data) {
		// Mirrors d, but uses level "e" and the error outputs of both loggers.
		LoggerItem logItem = new LoggerItem(type, data, "e");
		BaseUtil.MSDKLogE(TAG, logItem.toString());
		Log.e(TAG, logItem.toString());
	}
	/**
	 * e
	 */
	public static void e(String type, String data, String traceId) {
		LoggerItem loggerItem = new LoggerItem(type, data, "e");
		loggerItem.setTraceParent(traceId);
		BaseUtil.MSDKLogE(TAG, loggerItem.toString());
		Log.e(TAG, loggerItem.toString());
	}

	/**
	 *  w log , trace_id为空
	 */
	public static void w(CustomLog customLog) {
		w(XLogger.XLOG_CUSTOM_LOG, customLog.convertToJson());
	}

	/**
	 *  w log , trace_id不为空
	 */
	public static void w(CustomLog customLog, String traceId) {
		w(XLOG_CUSTOM_LOG, customLog.convertToJson(), traceId);
	}
	/**
	 * w
	 */
	public static void w(String type, String data) {
		// Mirrors d, but uses level "w" and the warning outputs of both loggers.
		LoggerItem logItem = new LoggerItem(type, data, "w");
		BaseUtil.MSDKLogW(TAG, logItem.toString());
		Log.w(TAG, logItem.toString());
	}
	/**
	 * w
	 */
	public static void w(String type, String data, String traceId) {
		LoggerItem loggerItem = new LoggerItem(type, data, "w");
		loggerItem.setTraceParent(traceId);
		BaseUtil.MSDKLogW(TAG, loggerItem.toString());
		Log.w(TAG, loggerItem.toString());
	}

	private static volatile XLogger INSTANCE;

	/**
	 * Created on the first call. initXLog, getContextSettingForXLog and getLogFileToUpload all
	 * reach the instance fields through this single instance.
	 */
	public static XLogger getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new XLogger();
		}
		return INSTANCE;
	}


	// 打底 一个心跳间隔 检查一次是否需要上报
	public void tryToDoWorkWithHeart() {
		// Only the first MAX_HEART_TIMES (10) beats after initXLog do any work. Later calls return
		// at once until initXLog resets heartCount.
		if (heartCount < MAX_HEART_TIMES) {
			heartCount++;
			BaseUtil.MSDKLogD(TAG, "tryToDoWorkWithHeart heartCount=" + heartCount);
			// Each working beat tries at most one file upload, then a trace upload if MSDKTrace
			// asks for one.
			checkToUploadXLog();
			checkForUpdateTraceLog();
		}
	}

	public void initXLog() {
		try {
			MSDKTrace.getInstance().startTrace("MSDKInitXlogger");
			Xlog xlog;
			// Closes any appender from an earlier init, so a repeated init starts from a closed
			// appender.
			Log.appenderClose();

			// Settings must be read before the appender is built, because maxLogFileSize feeds
			// setMaxFileSize below.
			getContextSettingForXLog();
			// String.valueOf turns a missing config value into the text "null" instead of
			// throwing.
			API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
			// Resetting the flag and the counter allows uploads again and gives a fresh budget of
			// ten beats.
			isUploading = false;
			heartCount = 0;

			String path = getCachePath(BaseUtil.getContext());
			// Live logs go under files/log and the xlog cache under files/xlogCache. Both sit
			// below the files folder that getXLogFiles scans.
			String logPath = path + "/files/log";
			String cachePath = path + "/files/xlogCache";

			xlog = new Xlog();
			Xlog.open(false, 1, 0, cachePath, logPath, NAME_PREFIX, "");
			xlog.setConsoleLogOpen(0, false);//是否打印到控制台
			// Thirty days in seconds: 30 * 24 * 60 * 60 = 2,592,000.
			xlog.setMaxAliveTime(0, 30 * 24 * 60 * 60);// 设置xlog文件的最大保留时长（秒）
			// Converts KB to bytes, so the default 100 gives 102,400 bytes per file.
			xlog.setMaxFileSize(0, maxLogFileSize * 1024);// 设置单个xlog文件大小（字节）
			Log.setLogImp(xlog);
			Log.setConsoleLogOpen(false);

			//打印初始化信息
			d(XLOG_INIT_XLOG, "success!");
			// Flushes so the init record reaches the file at once.
			refresh();
			MSDKTrace.getInstance().endTrace("MSDKInitXlogger", true);
		} catch (Exception e) {
			// Any init failure is only recorded as a failed trace and is not rethrown.
			MSDKTrace.getInstance().endTrace("MSDKInitXlogger", false);
		}
	}

	public String getCachePath(Context context) {
		// Uses the external cache dir when storage is mounted or not removable and that dir is
		// there, and the internal cache dir otherwise. getLogFileToUpload searches the same root,
		// so the two must stay in step.
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null ? context.getExternalCacheDir().getAbsolutePath() : context.getCacheDir().getAbsolutePath();
	}

	private static void getContextSettingForXLog() {
		try {
			// When a key is absent, the defaults keep uploading on and the file size at 100 KB.
			SharedPreferences mSharedPreferences = BaseUtil.getContext().getSharedPreferences("MSDK_APP_CONFIG_SHARED_PREFERENCE", Context.MODE_MULTI_PROCESS);
			isEnableUploader = mSharedPreferences.getBoolean("msdk_xlog_enable_sdk_log_report", true);
			//默认值是100
			maxLogFileSize = mSharedPreferences.getInt("msdk_xlog_sdk_log_report_max_filesize", 100);
			// Clamps to MIN_FILE_SIZE..MAX_FILE_SIZE: 20 becomes 50, 5000 becomes 1000, and the
			// default 100 is kept.
			maxLogFileSize = maxLogFileSize < getInstance().MIN_FILE_SIZE ? getInstance().MIN_FILE_SIZE : (maxLogFileSize > getInstance().MAX_FILE_SIZE ? getInstance().MAX_FILE_SIZE : maxLogFileSize);

			BaseUtil.MSDKLogD(TAG, "isEnableUploader=" + isEnableUploader + " maxLogFileSize=" + maxLogFileSize);
		} catch (Exception e) {
			// On error the static values keep what they held before this call.
			BaseUtil.MSDKLogE(TAG, "getContextSettingForXLog error!");
		}
	}

	/**
	 * Walks the tree depth first and collects the files whose names end with the suffix. It
	 * returns null when the path is missing or cannot be listed, and an empty list when nothing
	 * matches.
	 */
	public static ArrayList<File> getAllFiles(String path, String suffix) {
		File dir = new File(path);
		if (!dir.exists()) {
			return null;
		}
		File[] files = dir.listFiles();
		if (files == null) return null;
		ArrayList<File> result = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile()) {
				if (f.getName().endsWith(suffix)) {
					result.add(f);
				}
			} else if (f.isDirectory()) {
				result.addAll(getAllFiles(f.getAbsolutePath(), suffix));
			}
		}
		return result;
	}

	/**
	 * 当前日期 yyyyMMdd，用于匹配日志文件名
	 */
	public static String getNowDateFileName() {
		// Creates a new formatter on each call, since SimpleDateFormat is not thread-safe to
		// share. It formats in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	public ArrayList<File> getXLogFiles() {
		try {
			// Searches files/ recursively, so both files/log and files/xlogCache are included.
			return getAllFiles(getCachePath(BaseUtil.getContext()) + "/files", ".xlog");
		} catch (Exception e) {
			BaseUtil.MSDKLogE(TAG, "getXLogFiles error:" + e.toString());
			return null;
		}
	}

	/**
	 * 返回非当天或超过大小限制的日志文件
	 */
	public File getLogFileToUpload() {
		ArrayList<File> xLogFiles = getInstance().getXLogFiles();
		String nowDateFileName = getNowDateFileName();
		// Needs at least two .xlog files. With only one, nothing is picked, even if that file is
		// old.
		if (xLogFiles != null && xLogFiles.size() > 1) {
			for (File file : xLogFiles) {
				// In listing order, the first file wins if its name lacks today's yyyyMMdd or it
				// exceeds the cap. With a 100 KB cap, a today-dated file of 153,600 bytes
				// qualifies because it is over 102,400 bytes.
				if (!file.getName().contains(nowDateFileName)) {
					return file;
				}
				if (file.length() > maxLogFileSize * 1024) {
					return file;
				}
			}
		}
		return null;
	}

	private static boolean deleteUploadedFile(File file) {
		// Returns false for null, missing or directory input without deleting anything.
		if (file != null && file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * With uploading turned off, each call deletes the one file that an upload would have picked.
	 */
	private void cleanXlogFiles() {
		File logFileToUpload = getLogFileToUpload();
		if (logFileToUpload != null) {
			deleteUploadedFile(logFileToUpload);
		}
	}

	public boolean checkToUploadXLog() {
		if (isEnableUploader) {
			// A true result means the presign request was sent, not that the upload finished.
			return getUploadParamsFromServer();
		}
		// 关闭上报时只清理本地文件
		cleanXlogFiles();
		return false;
	}

	/**
	 * Body of the presign request. It carries the same device fields later sent as x-amz-meta
	 * headers, plus object_key.
	 */
	private Map<String, Object> generatePostParam() {
		Map<String, Object> paramObject;
		paramObject = new HashMap<>();
		paramObject.put("app_id", awsParamItem.getApp_id());
		paramObject.put("app_name", awsParamItem.getApp_name());
		paramObject.put("app_version", awsParamItem.getApp_version());
		paramObject.put("package_name", awsParamItem.getPackage_name());
		paramObject.put("store", awsParamItem.getStore());
		paramObject.put("sdk_version", awsParamItem.getSdk_version());
		paramObject.put("os", awsParamItem.getOs());
		paramObject.put("os_version", awsParamItem.getOs_version());
		paramObject.put("system_language", awsParamItem.getSystem_language());
		paramObject.put("brand", awsParamItem.getBrand());
		paramObject.put("model", awsParamItem.getModel());
		paramObject.put("screen_height", awsParamItem.getScreen_height());
		paramObject.put("screen_width", awsParamItem.getScreen_width());
		paramObject.put("system_memory", awsParamItem.getSystem_memory());
		paramObject.put("system_disk", awsParamItem.getSystem_disk());
		paramObject.put("cpu_type", awsParamItem.getCpu_type());
		paramObject.put("cpu_cores", awsParamItem.getCpu_cores());
		paramObject.put("is_emulator", awsParamItem.getIs_emulator());
		paramObject.put("zone_offset", awsParamItem.getZone_offset());
		paramObject.put("object_key", awsParamItem.getObject_key());
		return paramObject;
	}

	private boolean getUploadParamsFromServer() {
		// Set here and cleared on every exit path, including each callback path, so a second call
		// while a request is pending returns false.
		if (isUploading == true) {
			BaseUtil.MSDKLogD(TAG, ">>>>>> isUploading , please wait ...");
			return false;
		} else {
			isUploading = true;
		}
		File logFileToUpload = getInstance().getLogFileToUpload();
		if (logFileToUpload == null) {
			BaseUtil.MSDKLogD(TAG, "no need upload file to upload");
			isUploading = false;
			return false;
		}
		BaseUtil.MSDKLogD(TAG, ">>>>>> start to getUploadParamsFromServer..." + logFileToUpload.getName());
		BaseUtil.MSDKLogD(TAG, ">>>>>> fileAbsolutePath:" + logFileToUpload.getAbsolutePath());
		// Builds a fresh item from the chosen file, so the callback below reads values for this
		// upload.
		awsParamItem = new AWSParamItem();
		awsParamItem.initAWSParamItem(logFileToUpload);
		android.util.Log.d(TAG, awsParamItem.toString());
		// 先获取预签名上传地址，再上传文件
		NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_V1_PRESIGN_URL, false, new Callback() {
			@Override
			public void onFailed(int code, String msg, String reqId, String traceId) {
				XLogger.e(XLOG_GET_UPLOAD_URL, "failed:msg:" + msg + " reqId:" + reqId, traceId);
				DataReportManager.trackAttribution(MSDK_CURL_ERROR, msg);
				isUploading = false;
			}

			@Override
			public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
				BaseUtil.MSDKLogD(TAG, "onSuccess: presign-url" + data);
				try {
					JSONObject jsonObject = new JSONObject(data);
					String clientIp = jsonObject.getString("client_ip");
					String objectKey = jsonObject.getString("object_key");
					String presignUrl = jsonObject.getString("presign_url");
					AWSUploadItem uploadItem = new AWSUploadItem();
					uploadItem.setClient_ip(clientIp);
					uploadItem.setObject_key(objectKey);
					uploadItem.setPresign_url(presignUrl);
					// The client IP is copied onto awsParamItem so that uploadAWSFile sends it as
					// a header.
					awsParamItem.setClient_ip(clientIp);
					BaseUtil.MSDKLogD(TAG, "uploading AWSUploadItem:" + uploadItem.toString());
					BaseUtil.MSDKLogD(TAG, "uploading AWSParamItem:" + awsParamItem.toString());
					// The PUT runs synchronously with execute(), so this callback waits until the
					// upload ends. A thrown error lands in the Throwable catch below.
					if (uploadAWSFile(awsParamItem, uploadItem)) {
						try {
							// The file is deleted only after a successful PUT. A failed upload
							// leaves the file for a later beat.
							deleteUploadedFile(awsParamItem.getFile_upload());
							XLogger.d(XLOG_DELETE_LOCAL_FILE, "success" + awsParamItem.getFile_upload().getName(), traceId);
						} catch (Exception e) {
							XLogger.d(XLOG_DELETE_LOCAL_FILE, "failed:" + e.toString(), traceId);
						}
					}
					// Cleared whether the upload succeeded or not, so the next beat can try again.
					isUploading = false;
				} catch (Throwable e) {
					XLogger.e(XLOG_GET_UPLOAD_URL, "failed:" + e, traceId);
					isUploading = false;
				}
			}
		});
		return true;
	}

	private static boolean uploadAWSFile(AWSParamItem paramItem, AWSUploadItem uploadItem) throws Exception {
		String presignUrl = uploadItem.getPresign_url();
		uploadItem.getObject_key();
		String absolutePath = paramItem.getFile_upload().getAbsolutePath();
		OkHttpClient client = new OkHttpClient();
		// Sends the file from disk as an application/octet-stream body.
		RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(absolutePath));
		// 设备信息以 x-amz-meta-* 头附带到上传文件
		Headers.Builder builder = new Headers.Builder();
		// Numeric fields are turned into strings first, and String.valueOf never returns an empty
		// string, so the numeric headers are always added.
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getApp_id()))) {
			builder.add("x-amz-meta-app_id", String.valueOf(paramItem.getApp_id()));
		}
		if (!TextUtils.isEmpty(paramItem.getApp_name())) {
			builder.add("x-amz-meta-app_name", paramItem.getApp_name());
		}
		if (!TextUtils.isEmpty(paramItem.getApp_version())) {
			builder.add("x-amz-meta-app_version", paramItem.getApp_version());
		}
		if (!TextUtils.isEmpty(paramItem.getPackage_name())) {
			builder.add("x-amz-meta-package_name", paramItem.getPackage_name());
		}
		if (!TextUtils.isEmpty(paramItem.getStore())) {
			builder.add("x-amz-meta-store", paramItem.getStore());
		}
		if (!TextUtils.isEmpty(paramItem.getSdk_version())) {
			builder.add("x-amz-meta-sdk_version", paramItem.getSdk_version());
		}
		if (!TextUtils.isEmpty(paramItem.getOs())) {
			builder.add("x-amz-meta-os", paramItem.getOs());
		}
		if (!TextUtils.isEmpty(paramItem.getOs_version())) {
			builder.add("x-amz-meta-os_version", paramItem.getOs_version());
		}
		if (!TextUtils.isEmpty(paramItem.getSystem_language())) {
			builder.add("x-amz-meta-system_language", paramItem.getSystem_language());
		}
		if (!TextUtils.isEmpty(paramItem.getBrand())) {
			builder.add("x-amz-meta-brand", paramItem.getBrand());
		}
		if (!TextUtils.isEmpty(paramItem.getModel())) {
			builder.add("x-amz-meta-model", paramItem.getModel());
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getScreen_height()))) {
			builder.add("x-amz-meta-screen_height", String.valueOf(paramItem.getScreen_height()));
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getScreen_width()))) {
			builder.add("x-amz-meta-screen_width", String.valueOf(paramItem.getScreen_width()));
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getSystem_memory()))) {
			builder.add("x-amz-meta-system_memory", String.valueOf(paramItem.getSystem_memory()));
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getSystem_disk()))) {
			builder.add("x-amz-meta-system_disk", String.valueOf(paramItem.getSystem_disk()));
		}
		if (!TextUtils.isEmpty(paramItem.getCpu_type())) {
			builder.add("x-amz-meta-cpu_type", paramItem.getCpu_type());
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getCpu_cores()))) {
			builder.add("x-amz-meta-cpu_cores", String.valueOf(paramItem.getCpu_cores()));
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getIs_emulator()))) {
			builder.add("x-amz-meta-is_emulator", String.valueOf(paramItem.getIs_emulator()));
		}
		if (!TextUtils.isEmpty(String.valueOf(paramItem.getZone_offset()))) {
			builder.add("x-amz-meta-zone_offset", String.valueOf(paramItem.getZone_offset()));
		}
		if (!TextUtils.isEmpty(paramItem.getClient_ip())) {
			builder.add("x-amz-meta-client_ip", paramItem.getClient_ip());
		}
		Headers headers = builder.build();
		// Blocking PUT to the presigned URL. Network errors propagate as exceptions to the
		// caller's catch.
		Response response = client.newCall(new Request.Builder().headers(headers).url(presignUrl).put(body).build()).execute();
		if (response.isSuccessful()) {
			BaseUtil.MSDKLogD(TAG, "upload success:" + paramItem.getObject_key());
			// Closes the response to release its connection before returning.
			response.close();
			return true;
		}
		// On a non-2xx reply, the code logs the response body object, reports the failure to
		// DataReportManager, closes the response and returns false.
		BaseUtil.MSDKLogD(TAG, "upload failed:" + response.body());
		DataReportManager.trackAttribution(MSDK_CURL_ERROR, "upload failed:" + response.body());
		response.close();
		return false;
	}

	public void checkForUpdateTraceLog() {
		// Marks the trace as uploaded before handing it to xlog.
		if (MSDKTrace.getInstance().isNeedUpload()) {
			MSDKTrace.getInstance().setUploaded();
			MSDKTrace.getInstance().uploadToXlogger();
		}
	}

	public void refresh() {
		// Forces buffered xlog records to disk.
		Log.appenderFlush();
	}


}
