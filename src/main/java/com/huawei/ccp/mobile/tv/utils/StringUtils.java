/*
 * Shows the current time and date in TextViews, formatted by the language setting, and computes
 * elapsed wait times. It runs picture slideshows from cached files whose names contain a document
 * id, and keeps download and cache directories in step with id lists. It also handles logout and
 * default settings, and builds page-indicator dots. changeView is a polling loop over static flags
 * in DateUtils: it reschedules itself on a Handler until one of the preview activity's views can
 * be shown.
 */
package com.huawei.ccp.mobile.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.ccp.mobile.tv.ContainerApp;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.activity.LoginActivity;
import com.huawei.ccp.mobile.tv.activity.TVMainActivity;
import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.service.UpdateService;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.mcloud.edm.ConstantUtil;
import com.huawei.mcloud.edm.EDMCacheUtils;
import com.huawei.mcloud.edm.EDMManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to entry 0 and Saturday (7) to
	 * entry 6.
	 */
	private static int[] week = { R.string.main_date_sunday, R.string.main_date_monday, R.string.main_date_tuesday, R.string.main_date_wednesday,
			R.string.main_date_thursday, R.string.main_date_friday, R.string.main_date_saturday };

	public static void showServiceTime(Context context, TextView textView) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int calendarDate = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// DAY_OF_WEEK runs from 1 to 7, so day stays within the week array.
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day < 0) {
			day = 0;
		}
		String monthZH = "" + month;
		if (month < 10) {
			monthZH = "0" + month;
		}
		String calendarDateZH = "" + calendarDate;
		if (calendarDate < 10) {
			calendarDateZH = "0" + calendarDate;
		}
		// hourZH takes the 24-hour value before hour is changed below, so the Chinese format shows
		// 24-hour time and only the default format uses the 12-hour value.
		String hourZH = "" + hour;
		if (hour < 10) {
			hourZH = "0" + hour;
		}
		String changMinute = "" + minute;
		if (minute < 10) {
			changMinute = "0" + minute;
		}
		String harfDay = "";
		// Hour 12 gives PM; in the 12-hour form hours above 12 are reduced and hour 0 becomes 12,
		// e.g. 13:05 becomes 1:05 PM and 0:05 becomes 12:05 AM.
		if (hour < 12) {
			harfDay = "AM";
		} else {
			harfDay = "PM";
		}
		if (hour > 12) 
		{
			hour -= 12;
		}
		else if (hour == 0)
		{
			hour = 12;
		}
		String time = "";
		// With month 3, day 7, hour 9 and minute 5, the Chinese form is year-03-07 09:05, and the
		// default form is 3/7/year 9:05 AM: month, day and hour are unpadded, but the minute is
		// padded.
		switch (IPreferences.getLanguage()) 
		{
			case IPreferences.KEY_CHINESE:
				time = year + "-" + monthZH + "-" + calendarDateZH + " " + hourZH + ":" + changMinute;
				break;
			
			default:
				 time = month + "/" + calendarDate + "/" + year + " " + hour + ":" + changMinute + " " + harfDay;
				break;
		}
		// Two spaces separate the time from the localized weekday name.
		textView.setText(time + "  " + context.getResources().getString(week[day]));
	}
	public static void showDate(Context context, TextView textView) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int calendarDate = calendar.get(Calendar.DATE);
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day < 0) {
			day = 0;
		}
		String monthZH = "" + month;
		if (month < 10) {
			monthZH = "0" + month;
		}
		String calendarDateZH = "" + calendarDate;
		if (calendarDate < 10) {
			calendarDateZH = "0" + calendarDate;
		}
		String time = "";
		// The Chinese form pads month and day and puts the year first, joined by slashes; the
		// default form is month/day/year with no padding.
		switch (IPreferences.getLanguage()) 
		{
			case IPreferences.KEY_CHINESE:
				time = year + "/" + monthZH + "/" + calendarDateZH;
				break;
			
			default:
				time = month + "/" + calendarDate + "/" + year;
				break;
		}
		textView.setText(time + "  " + context.getResources().getString(week[day]));
	}
	
	public static void showTime(TextView textView) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String hourZH = hour + "";
		if (hour < 10) {
			hourZH = "0" + hour;
		}
		String changMinute = minute + "";
		if (minute < 10) {
			changMinute = "0" + minute;
		}
		// Always a zero-padded 24-hour HH:mm, whatever the language.
		String time = hourZH + ":" + changMinute;
		textView.setText(time);
	}
	
	/**
	 * Returns the elapsed time since waitTime, parsed in the default time zone, as hours:minutes
	 * with seconds rounded. An empty input or a time in the future gives 00:00, and a string that
	 * will not parse gives 00:10.
	 */
	public static String showDurationTime(String waitTime) {
		String showTime;
		if (TextUtils.isEmpty(waitTime)) {
			showTime = "00:00";
		} else {
			DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long waitDate = fmt.parse(waitTime).getTime();
				long nowDate = new Date().getTime();
				if (nowDate < waitDate) {
					showTime = "00:00";
				} else {
					long tatalTime = nowDate - waitDate;

					// For 7185 s elapsed: hh = 1, mm = 119 - 60 = 59, ss = 7185 - 3540 - 3600 =
					// 45. Rounding makes mm 60, which then carries over, so the result is 02:00.
					int hh = (int) (tatalTime / 1000 / 60 / 60);
					int mm = (int) (tatalTime / 1000 / 60 - hh * 60);
					int ss = (int) (tatalTime / 1000 - mm * 60 - hh * 60 * 60);

					// 秒数四舍五入到分钟
					if (ss >= 30) { mm++; }
					if (mm >= 60) { mm = 0; hh++; }
					// Hours are padded to two digits only; 100 or more hours print as three
					// digits.
					if (hh < 10) { showTime = "0" + hh + ":"; } else { showTime = hh + ":"; }
					if (mm < 10) { showTime += "0" + mm; } else { showTime += mm; }
				}
			} catch (ParseException e) {
				showTime = "00:10";
				e.printStackTrace();
			}
		}
		return showTime;
	}

	/**
	 * Shows every file in the picture cache directory whose name contains one of the ids. Views
	 * follow listFiles order, not the order of showPics. A file that matches two ids is added
	 * twice. With no ids, no files or no match, it falls back to the default image.
	 */
	public static void showLeftImage(Context context, ViewFlipper viewFlipper, List<String> showPics) {
		if (showPics == null || showPics.isEmpty()) {
			setLeftImageDefault(context, viewFlipper);
		} else {
			File fileDirectory = new File(EDMCacheUtils.getPicFilePath(context));
			File[] imageFiles = fileDirectory.listFiles();
			if(imageFiles == null || imageFiles.length < 1){
				setLeftImageDefault(context, viewFlipper);
			}else{
				// Old slides are cleared before rebuilding, so earlier pictures are not kept.
				viewFlipper.removeAllViews();
				for (File file : imageFiles) {
					for (String docId : showPics) {
						if (file.getName().contains(docId)) {
							viewFlipper.addView(getImageView(context, file));
						}
					}
				}
				if (viewFlipper.getChildCount() > 0) {
					// The flip interval comes from the stored preference, which setDefaultConfig
					// resets.
					viewFlipper.setFlipInterval(IPreferences.getPicChangeTime());
					viewFlipper.startFlipping();
				} else {
					setLeftImageDefault(context, viewFlipper);
				}
			}
		}
	}
	
	//添加默认lefttitle图片
	private static void setLeftImageDefault(Context context, ViewFlipper vf_left) {
		vf_left.addView(getImageView(context));
		vf_left.setFlipInterval(IPreferences.getPicChangeTime());
		vf_left.startFlipping();
	}
	
	public static ImageView getImageView(Context context) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.mipmap.default_main_left);
		return imageView;
	}
	
	public static ImageView getImageView(Context context, File imageFile) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The same default image serves as placeholder and as error image, so a file that fails to
		// decode still shows the default picture.
		Glide.with(context).load(imageFile).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).placeholder(R.mipmap.default_main_left).thumbnail(1.0f).error(R.mipmap.default_main_left).into(imageView);
		return imageView;
	}

	
	/**
	 * 检查版本升级
	 */
	public static void checkUpdate(Context context, int type) {
		// The explicit component and setPackage keep the intent inside this app; type travels
		// under ConstantUtil.CHECK_TYPE.
		Intent intent = new Intent(context, UpdateService.class);
		intent.setPackage(context.getPackageName());
		intent.putExtra(ConstantUtil.CHECK_TYPE, type);
		context.startService(intent);
	}
	
	public static void logoff(Activity context) {
		// The session preferences are cleared before LoginActivity starts, so it finds auto-login
		// off and an empty token. CLEAR_TOP removes activities above any existing LoginActivity,
		// and finish closes the caller.
		IPreferences.clearHttpCache(context);
		IPreferences.setAutoLogin(false);
		IPreferences.saveUserToken("");
		IPreferences.saveCountryInfo("");
		IPreferences.saveUserSex("");
		setDefaultConfig(context);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
	}
	
	public static void setDefaultConfig(Activity context) {
		// These values restore the built-in intervals; the flag marks the current config as the
		// defaults rather than values fetched from the server.
		IPreferences.setRefreshTime(60);
		IPreferences.setUpgradeCheckTime(60);
		IPreferences.setPicChangeTime(30);
		IPreferences.setRepairProgressTime(10);
		IPreferences.setTextRollTime(10);
		IPreferences.setIsDefaultConfig(true);
	}
	
	public static void detailEDM(Context context, String fileDirectoryPath, String cacheDirectoryPath) {
		File fileDirectory = new File(fileDirectoryPath);
		File[] files = fileDirectory.listFiles();
		// Copying happens only when the source directory lists at least one entry.
		if (files != null && files.length > 0) {
			copyPicToCache(context, fileDirectoryPath, cacheDirectoryPath);
		}
	}
	
	/**
	 * 将已经下载好的图片拷贝到缓存文件中
	 */
	public static void copyPicToCache(Context context, String fileDirectoryPath, String cacheDirectoryPath) {
		File fileDirectory = new File(fileDirectoryPath);
		File cacheFile = new File(cacheDirectoryPath);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		if (!fileDirectory.exists())
		{
			cacheFile.mkdirs();
		}
		// listFiles returns null when the source directory is missing, so nothing is copied.
		File[] files = fileDirectory.listFiles();
		if (files != null && files.length > 0) {
			for (File sourceFile : files) {
				// Only regular files are copied and subdirectories are skipped; an existing target
				// is deleted first so the copy replaces it.
				if (sourceFile.isFile()) {
					File targetFile = new File(cacheDirectoryPath, sourceFile.getName());
					if (targetFile.exists()) {
						targetFile.delete();
					}
					copyFile(sourceFile, targetFile);
				}
			}
		}
	}
	
	public static void copyFile(File sourceFile, File targetFile) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);
			// Copies in 1 KB chunks, writing only the len bytes each read returned.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			targetFile.delete();
		} finally {
			// Both streams are closed even when the copy fails partway; a partial target file is
			// deleted.
			cloaseStream(input);
			cloaseStream(output);
		}
	}
	
	/**
	 * Accepts null and only prints an IOException from close, so it can be called from finally
	 * blocks without masking the original exception.
	 */
	public static void cloaseStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void jumpTVMainActivity(Activity context) {
		Intent intent = null;
		// The China country code selects the preview activity with a size value of 6; other
		// countries get the main activity with 4. The static value is set before the activity
		// starts.
		if (TextUtils.equals(IPreferences.getCountry(), IPreferences.COUNTRY_CHINA)) {
			DateUtils.showRepairCakeSize = 6;
			intent = new Intent(context, TVPreviewActivity.class);
		} else {
			DateUtils.showRepairCakeSize = 4;
			intent = new Intent(context, TVMainActivity.class);
		}
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * 获取维修进度进度图
	 * @param mContext
	 * @param size
	 * @param group
	 * @return
	 */
    public static ImageView[] getImageViewList(Context mContext, int size, LinearLayout group) {
    	ImageView[] imageViews = null;
    	int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.px16);
    	int imageMarginSize = mContext.getResources().getDimensionPixelSize(R.dimen.px10);
		// Dots are built only for two or more pages. Otherwise the group is hidden and null is
		// returned, so callers must accept a null array.
		if (size > 1) {
			group.removeAllViews();
			imageViews = new ImageView[size];
	        // One LayoutParams object, 16px square with 10px side margins, is shared by all the
	        // dots.
	        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(imageSize, imageSize);
	        parms.setMargins(imageMarginSize, 0, imageMarginSize, 0);
	        for (int i = 0; i < size; i++) {
	            ImageView imageView = new ImageView(mContext);
	            imageView.setLayoutParams(parms);
	            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.main_repair_list_normal));
	            imageViews[i] = imageView;
	            group.addView(imageView);
	        }
	        // The first dot starts selected, matching page index 0.
	        imageViews[0].setImageDrawable(mContext.getResources().getDrawable(R.mipmap.main_repair_list_select));
	        group.setVisibility(View.VISIBLE);
		} else {
		    group.setVisibility(View.GONE);
		}
        return imageViews;
	}
    
    /* 设置选中样式 */
	public static void setSelectImage(Context mContext, int index, ImageView[] imageViews) {
		if (imageViews != null && imageViews.length > 1) {
			for (int i = 0;i < imageViews.length; i++) {
				imageViews[i].setImageDrawable(mContext.getResources().getDrawable(R.mipmap.main_repair_list_normal));
			}
			// The index wraps with modulo, so index 7 with 3 dots selects dot 1.
			int p = index % imageViews.length;
			imageViews[p].setImageDrawable(mContext.getResources().getDrawable(R.mipmap.main_repair_list_select));
		}
	}
	
	/**
	 * Resets the flag, then sets it if any file in the propagate directory has a name containing
	 * one of DateUtils.propagatePics. An empty id list leaves it false.
	 */
	public static void isShowPropagateView(Context context) {
		DateUtils.isShowPropagateView = false;
		if (!DateUtils.propagatePics.isEmpty()) {
			String fileDirectoryPath = EDMCacheUtils.getPropagateFilePath(context);
			File fileDirectory = new File(fileDirectoryPath);
			if (!fileDirectory.exists()) {
				fileDirectory.mkdirs();
			}
			File[] imageFiles = fileDirectory.listFiles();
			if(imageFiles != null && imageFiles.length >= 1){
				for (File file : imageFiles) {
					for (String picId : DateUtils.propagatePics) {
						if (file.getName().contains(picId)) {
							DateUtils.isShowPropagateView = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Synchronized on the StringUtils class. It waits for the staff request to finish, retrying
	 * after handlerDelaye_RequestAgain, then picks the staff list, propagate view or repair view
	 * in that order of priority. Otherwise it retries after handlerDelaye_NetError. context must
	 * be a TVPreviewActivity for the casts.
	 */
	synchronized public static void changeView(final Context context, final Handler mHandler){
		if(!DateUtils.isRequestStaffComplete)
		{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					changeView(context, mHandler);
				}
			}, DateUtils.handlerDelaye_RequestAgain);
		}
		else
		{
			if(DateUtils.isShowStaffListView)
			{
				if (mHandler != null) {
					// Pending callbacks are removed before the switch so that a queued retry
					// cannot call changeView again afterwards.
					mHandler.removeCallbacksAndMessages(null);
				}
				((TVPreviewActivity)context).changeStaffListView();
			}
			else
			{
				isShowPropagateView(context);
				if(DateUtils.isShowPropagateView)
				{
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
					}
					((TVPreviewActivity)context).changePropagateView();
				}
				else
				{
					if(DateUtils.isShowRepairView)
					{
						// Both finish flags are reset before the repair view starts.
						DateUtils.isFinishShowWait = false;
						DateUtils.isFinishShowRepair = false;
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
						}
						((TVPreviewActivity)context).changeRepairView();
					}
					else
					{
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								changeView(context, mHandler);
							}
						}, DateUtils.handlerDelaye_NetError);
					}
				}
			}
		}
	}

	/**
	 * Syncs the directory with pics: downloads each id with no file whose name contains it, and
	 * deletes files matching no id. A null or empty list leaves the directory untouched.
	 */
	public static void downloadPic(EDMManager edmManager, List<String> pics, String filePath) {
		if (pics != null && !pics.isEmpty()) {
			File edmFile = new File(filePath);
			if (!edmFile.exists()) {
				edmFile.mkdirs();
			}
			File[] files = edmFile.listFiles();

			// In an empty directory every id is downloaded without checking names.
			if(files.length < 1){
				for (String docId : pics) {
					edmManager.downloadSavePath(filePath, docId, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_SOA2));
				}
			}else{
				for (String docId : pics) {
					boolean isDownload = true;
					for (File file : files) {
						if (file.getName().contains(docId)) {
							isDownload = false;
						}
					}
					if (isDownload) {
						edmManager.downloadSavePath(filePath, docId, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_SOA2));
					}
				}
				// Deletion checks the listing taken before the downloads started.
				for (File file : files) {
					boolean isDelete = true;
					for (String docId : pics) {
						if (file.getName().contains(docId)) {
							isDelete = false;
						}
					}
					if (isDelete) {
						EDMCacheUtils.deleteFile(file);
					}
				}
			}
		}
	}

	/**
	 * 下载成功后，更改文件名称
	 * 
	 * @param docName
	 *            文件名
	 * @param filepath
	 *            文件路径
	 * @param docId
	 *            文件id
	 */
	public static void renameToDocid(String docName, String filepath, String docId) {
		// Keeps docName's extension and renames the file to docId plus that extension in the same
		// directory. For example, docName a.jpg, filepath /x/tmp.dat and docId D1 give /x/D1.jpg.
		// Both names must contain a dot.
		if (docName.indexOf(".") >= 0 && filepath.indexOf(".") >= 0) {
			String fileSuffix = docName.substring(docName.lastIndexOf("."), docName.length());
			String docPath = filepath.substring(0, filepath.lastIndexOf("/") + 1);
			File fileDirectory = new File(filepath);
			fileDirectory.renameTo(new File(docPath + docId + fileSuffix));
		}
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(ContainerApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getExceptionString(Throwable pThrowable) {
		// Returns an empty string for null, or otherwise a leading space followed by the stack
		// trace, ready to append to a log message.
		return pThrowable == null ? "" : " " + Log.getStackTraceString(pThrowable);
	}
}
