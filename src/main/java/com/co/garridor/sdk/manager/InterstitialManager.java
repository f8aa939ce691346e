/*
 * Keeps one process-wide cache of the interstitial ad-info XML and its parsed AdInfoRoot, and
 * decides when to ask the server for fresh ads. checkDailyFirstRequest either starts a type 1
 * request or reuses the cached or stored info. checkInterval starts a type 2 request once enough
 * time has passed since the last ad was shown. requestAd runs a BannerLoadTask and, by request
 * type, follows with an AdSendTask or a RemoteRequestTask; type 1 first clears the cache and the
 * stored info file. ExitDialog reads the shared list through getAdInfo to update counts.
 */
package com.co.garridor.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.co.garridor.sdk.adload.AdSendTask;
import com.co.garridor.sdk.adload.BannerLoadTask;
import com.co.garridor.sdk.adload.RemoteRequestTask;
import com.co.garridor.sdk.core.AdController;
import com.co.garridor.sdk.model.AdInfoRoot;
import com.co.garridor.sdk.model.AdResponse;
import com.co.garridor.sdk.parser.XmlParser;
import com.co.garridor.sdk.util.CommonUtil;
import com.co.garridor.sdk.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class InterstitialManager {
	private static InterstitialManager instance;
	
	/**
	 * Lazily creates the single instance on first call, so every caller shares the same cached XML
	 * and parsed info.
	 */
	public static InterstitialManager getInstance(){
		if(instance == null){
			instance = new InterstitialManager();
		}
		
		return instance;
	}
	
	/**
	 * Raw XML from the stored info file; reset sets it to null, which checkDailyFirstRequest
	 * treats like an empty string.
	 */
	private String infoXml = "";
	
	private AdInfoRoot adInfo;
	
	/**
	 * Clears both caches so the next check reloads from the file.
	 */
	public final void reset(){
		infoXml = null;
		adInfo = null;
	}
	
	public final AdInfoRoot getAdInfo(){
		return adInfo;
	}
	
	/**
	 * Replaces both caches from the stored file, timing the read and the parse; any failure is
	 * printed and leaves whatever was assigned before it.
	 */
	public final void loadInfoXml(final Context context) {
		try {
			long reqTimeStamp = System.currentTimeMillis();
			// XML 로딩
			infoXml = AdController.readFile(context, "interstitial_exit_info_xml.xml");
			Logger.debug("infoXML Loading Time :" + (System.currentTimeMillis() - reqTimeStamp));
			
			reqTimeStamp = System.currentTimeMillis();
			adInfo = XmlParser.parseAdInfo(infoXml);
			Logger.debug("adinfoRootModel Parsing Time :" + (System.currentTimeMillis() - reqTimeStamp));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing without SD card access. On the day's first request it asks the server;
	 * otherwise it loads the info from cache or file and applies it.
	 */
	public final void checkDailyFirstRequest(final Context context) {
		if (!CommonUtil.isSdCardAvailable()) {
			Log.e("GARRIDOR", "can not use SD Card");
			return;
		}
		
		InterstitialManager.preloadAsyncTask();
	
		final boolean isDailyFirstRequest = CommonUtil.isDailyFirstRequest(context);
		
		if (isDailyFirstRequest) {
			final Date latestDate = CommonUtil.getLatestRequestDate(context);
			
			// Without a recorded latest request date, no request is made.
			if (latestDate == null) {
				return;
			}

			final Calendar calendar = new GregorianCalendar();
			calendar.setTime(latestDate);
			final int latest_year = calendar.get(Calendar.YEAR);

			// Both year branches start the same type 1 request; only the log differs.
			if(latest_year == 1970){
				Logger.debug("금일 첫 요청 리스트요청시작(이전요청기록 없음)");
				requestAd(context, 1);
			}else{
				Logger.debug("재 요청 인터벌 처리하지 않음");
				requestAd(context, 1);
			}
		}else{
			Logger.debug("오늘 첫 요청 아님(오늘 성공한 수신이 존재함)");
			
			// The file is read only when the cache is empty, and parsing happens only when no
			// parsed info is held, so repeated calls reuse memory.
			if(infoXml == null || "".equals(infoXml)){
				infoXml = AdController.readFile(context, "interstitial_exit_info_xml.xml");
			}
			
			if(infoXml != null && !"".equals(infoXml)){
				
				if(adInfo == null){
					adInfo = XmlParser.parseAdInfo(infoXml);
				}
				
				if(adInfo != null){
					Logger.debug("정상 광고리스트 발견");
					AdController.applyAdInfo(adInfo);
				}
			}
		}
	}
	
	/**
	 * Starts a type 2 request when no ad has been shown yet, or when the gap since the last shown
	 * time is at least 3 by CommonUtil.getDateGap.
	 */
	public final void checkInterval(final Context context) {
		if (!CommonUtil.isSdCardAvailable()) {
			Log.e("GARRIDOR", "can not use SD Card");
			return;
		}
		
		InterstitialManager.preloadAsyncTask();
		
		final long lastTimeStamp = AdController.getLastShownTimeStamp();
		final long nowTimeStamp = System.currentTimeMillis();
		
		// A value of -1 means no shown time is recorded and triggers a request immediately; 0 and
		// other negative values only log.
		if(lastTimeStamp == -1){
			requestAd(context, 2);
		}else if(lastTimeStamp > 0){
			final Date latestDate = new Date(lastTimeStamp);
			final Date nowDate = new Date(nowTimeStamp);
			
			final int gap = CommonUtil.getDateGap(latestDate, nowDate);
			if(gap >= 3){
				requestAd(context, 2);
			}else{
				Logger.debug("인터벌이 지나지 않음 gap:" + gap + " 설정된 interval:3");
			}
		}else{
			Logger.debug(" lastShownTimeStamp이 unknown   interval:3 최종노출시간:" + CommonUtil.formatTime(lastTimeStamp));
		}
	}
		
	/**
	 * Runs one banner request. After a result that processResponse accepts, after a parse or
	 * processing exception, and after onError, it starts the follow-up for requestType; a result
	 * that processResponse rejects starts nothing.
	 */
	private void requestAd(final Context context, final int requestType){
		new BannerLoadTask(context, new BannerLoadTask.BannerListener() {
			@Override
			public void onResult(String resultXml) {
				try{
					final AdResponse adResponse = XmlParser.parseResponse(resultXml);
					boolean bProcess = AdController.processResponse(context, adResponse);
					if (bProcess) {
						if(requestType == 1){
							// Type 1 drops the cached info and deletes the stored file before
							// AdSendTask runs, so the next check rereads fresh data.
							InterstitialManager.getInstance().reset();
							try {
								context.deleteFile("interstitial_exit_info_xml.xml");
							} catch (Exception e) { 
								try{
									e.printStackTrace();
								}catch (Exception e2) {
									// do nothing
								}
							}
							
							final AdSendTask adSendTask = new AdSendTask(context, new SendCallback());
							adSendTask.initialize();
							adSendTask.execute();
						}else if(requestType == 2){
							// Type 2 leaves the cache alone and only starts the remote request.
							final RemoteRequestTask remoteRequestTask = new RemoteRequestTask(context, new RemoteCallback(context));
							remoteRequestTask.execute();
						}
					}
				}catch (final Exception e) {
					// A failed parse or processing step still runs the same follow-up as success.
					if(requestType == 1){
						InterstitialManager.getInstance().reset();
						try {
							context.deleteFile("interstitial_exit_info_xml.xml");
						} catch (Exception e2) { 
							try{
								e2.printStackTrace();
							}catch (Exception e3) {
								// do nothing
							}
						}
						
						final AdSendTask adSendTask = new AdSendTask(context, new SendCallback());
						adSendTask.initialize();
						adSendTask.execute();
					}else if(requestType == 2){
						final RemoteRequestTask remoteRequestTask = new RemoteRequestTask(context, new RemoteCallback(context));
						remoteRequestTask.execute();
					}
				}
			}	

			@Override
			public void onError() {
				Logger.debug("errrr");
				if(requestType == 1){
					InterstitialManager.getInstance().reset();
					try {
						context.deleteFile("interstitial_exit_info_xml.xml");
					} catch (Exception e2) { 
						try{
							e2.printStackTrace();
						}catch (Exception e3) {
							// do nothing	
						}
					}
					
					final AdSendTask adSendTask = new AdSendTask(context, new SendCallback());
					adSendTask.initialize();
					adSendTask.execute();
				}else if(requestType == 2){
					final RemoteRequestTask remoteRequestTask = new RemoteRequestTask(context, new RemoteCallback(context));
					remoteRequestTask.execute();
				}
			}				
		}).execute();
	}
	
	// Loads AsyncTask on the main thread before it is used
	private static void preloadAsyncTask() {
		try{
			// Posting means the class load happens when the main looper gets to it, not during
			// this call.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) { 
			// nothing
		}
	}
}
