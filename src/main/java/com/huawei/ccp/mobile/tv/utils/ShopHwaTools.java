/*
 * Loads event definitions from the hwaConfig.json asset into a static map keyed by action key,
 * then reports events to StatService by looking keys up in that map. initHWAMap must run before
 * recordAction, because a lookup in an empty map finds nothing and no event is sent.
 */
package com.huawei.ccp.mobile.tv.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.ccp.mobile.tv.db.HwaDataEntity;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.it.hwa.android.mobstat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * HWA用户行为分析
 */
public class ShopHwaTools {
	
	/**
	 * Shared by every caller for the life of the process and filled only by initHWAMap, keyed by
	 * each entry's actionKey.
	 */
	public static HashMap<String,HwaDataEntity> HWAObjectMap = new HashMap<String,HwaDataEntity>(); 

	/**
	 * HWA打点
	 * 
	 * @param mcontext
	 * @param key 需要打点的内容
	 */
	public static void recordAction(Context mcontext, String key) {

		HwaDataEntity dataEntity = HWAObjectMap.get(key);

		if (dataEntity != null) {
			if (dataEntity.getActionKey() != null) {
				// Sends the configured name with a count of 1 and the entry's own scope; an
				// unknown key is dropped silently.
				StatService.onEvent(mcontext, dataEntity.getActionKey(), "",
						dataEntity.getActionName(), "", 1, dataEntity.getActionScope(), dataEntity.getIsReal());
			}
		}
	}
	
	/**
	 * HWA打点
	 * 
	 * @param mcontext
	 * @param key 需要打点的内容
	 * @param extendData 打点额外数据
	 */
	public static void recordAction(Context mcontext, String key, String extendData) {
		
		HwaDataEntity dataEntity = HWAObjectMap.get(key);
		
		if (dataEntity != null) {
			if (dataEntity.getActionKey() != null) {
				// Sends the same event as the two-argument form, but extendData takes the place of
				// the configured scope.
				StatService.onEvent(mcontext, dataEntity.getActionKey(), "",
						dataEntity.getActionName(), "", 1, extendData, dataEntity.getIsReal());
			}
		}
	}
	
	/**
	 * 初始化HWA配置表,调用时HWA文件必须存放在应用的assets存储路径中
	 * 
	 */
	public static void initHWAMap(Context mContext){
		
		// A non-empty map means the config is already loaded; if a load produced no entries, the
		// next call reads the asset again.
		if (!HWAObjectMap.isEmpty()) {
			return;
		} else {
			
			String mJson = null;
			InputStream in = null;
			
			try {
				in = mContext.getAssets().open("hwaConfig.json");
				// On an IOException mJson stays null, Gson returns null for null input, and the
				// map stays empty.
				mJson =  new String(inputStreamToByte(in));
			} catch (IOException e) {
				LogTools.getInstance().d("hwa",e.toString());
			} finally {
				StringUtils.cloaseStream(in);
			}
			
			final Gson gson = new GsonBuilder().create();
			HwaDataListEntity hwaDataListEntity = gson.fromJson(mJson, HwaDataListEntity.class);
			
			if (hwaDataListEntity != null) {
				
				if (hwaDataListEntity.getHwaKey() != null && hwaDataListEntity.getHwaKey().size() > 0) {
					List<HwaDataEntity> hwaDataEntitie = hwaDataListEntity.getHwaKey();
					for (int i = 0; i < hwaDataEntitie.size(); i++) {
						HwaDataEntity dataEntity = hwaDataEntitie.get(i);
						// An entry whose actionKey repeats an earlier one replaces it.
						HWAObjectMap.put(dataEntity.getActionKey(), dataEntity);
					}
				}
			}
		}
	}


	/**将inputStream转换成byte
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] inputStreamToByte(InputStream is) throws IOException{
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		// Reads one byte at a time until end of stream; the caller closes the stream.
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
}
