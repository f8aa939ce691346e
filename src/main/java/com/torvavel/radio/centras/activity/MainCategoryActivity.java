/*
 * Shows a list of categories loaded from an XML feed. onCreate sets up the banner ad, bottom bar
 * and list view, then displaylist starts MainCategory_ParseAsync. That task downloads the feed on
 * a worker thread and turns each Content element into a MainCategory_Data. It fills the static
 * list, and onPostExecute copies it into a fresh adapter; on failure it shows the no-data layout
 * and a retry dialog instead. Tapping a row opens SubCategoryActivity with that row's fields. The
 * views, list and adapter are static fields shared with the inner task, so the screen created last
 * overwrites what an earlier one set.
 */
package com.torvavel.radio.centras.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admixer.AdInfo;
import com.admixer.AdMixerManager;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.torvavel.radio.centras.R;
import com.torvavel.radio.centras.adapter.MainCategoryAdapter;
import com.torvavel.radio.centras.data.MainCategory_Data;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainCategoryActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AdViewListener{
	/**
	 * Set to the current instance in onCreate. The task, adapter and dialogs all use it, so it
	 * points at whichever screen was created last.
	 */
	public static Context context;
	public static LinearLayout 	layout_nodata, layout_progress;
	public static TextView		txt_maincategory_title;
	public static ListView		listview_maincategory;
	/**
	 * The most recent load task: replaced on each retry, and the one that onDestroy cancels.
	 */
	public MainCategory_ParseAsync 	maincategory_parseAsync		= null;
	public static MainCategoryAdapter 	maincategory_adapter;
	public static Button 		Bottom_01, Bottom_02, Bottom_03, Bottom_04, Bottom_05;
	/**
	 * Receives the parsed items; each task keeps the instance that was present when the task was
	 * made.
	 */
	public static ArrayList<MainCategory_Data> 	list;
	public static RelativeLayout ad_layout;

	public ConnectivityManager 	connectivityManager;
	public NetworkInfo  wifi, mobile;
	
	//ProgressDialog
	public		ProgressDialog		progressDialog					= null;
	/**
	 * Gates Retry_AlertShow. It is true from onCreate and false once onDestroy runs, so a dialog
	 * can't open for a destroyed screen.
	 */
	public boolean								retry_alert 					= false;
	
	/**
	 * Read by displaylist to decide whether setLayerType may be called.
	 */
	public int SDK_INT = Build.VERSION.SDK_INT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maincategory_activity);
		
		// Registers a default app code per ad network name with the AdMixer singleton before
		// addBannerView builds the banner.
		AdMixerManager.getInstance().setAdapterDefaultAppCode("tad", "TAD_APP_CODE");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("tad_full", "TAD_FULL_APP_CODE");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("shallwe", "SHALLWE_APP_CODE");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("admixer", "ADMIXER_APP_CODE");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("admob", "ADMOB_AD_UNIT_ID");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("admob_full", "ADMOB_FULL_AD_UNIT_ID");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("cauly", "CAULY_APP_CODE");
		
		context 				= this;
		
		// Must follow setContentView, because it looks up ad_layout in the inflated layout.
		addBannerView();

		layout_nodata 			= (LinearLayout) findViewById(R.id.layout_nodata);
		layout_progress			= (LinearLayout) findViewById(R.id.layout_progress);
		txt_maincategory_title	= (TextView)	findViewById(R.id.txt_maincategory_title);
		txt_maincategory_title	.setText("                               " +getString(R.string.txt_maincategory_activity1)+ "                         ");
		txt_maincategory_title	.setSelected(true);
		listview_maincategory	= (ListView) 	findViewById(R.id.listview_maincategory);
		Bottom_01 				= (Button) 		findViewById(R.id.Bottom_01);
		Bottom_02 				= (Button) 		findViewById(R.id.Bottom_02);
		Bottom_03 				= (Button) 		findViewById(R.id.Bottom_03);
		Bottom_04 				= (Button) 		findViewById(R.id.Bottom_04);
		Bottom_05 				= (Button) 		findViewById(R.id.Bottom_05);
		Bottom_01.setOnClickListener(this);
		Bottom_02.setOnClickListener(this);
		Bottom_03.setOnClickListener(this);
		Bottom_04.setOnClickListener(this);
		Bottom_05.setOnClickListener(this);

		// A fresh list for each creation; tasks made from here on fill this instance.
		list = new ArrayList<MainCategory_Data>();
		list.clear();
		// Allows the retry dialog for this screen until onDestroy clears the flag.
		retry_alert = true;
		displaylist();
	}
	
	/**
	 * Builds an AdMixer banner with this activity as its listener and adds it full width to
	 * ad_layout. If the layout has no such view, the banner is built but never attached.
	 */
	public void addBannerView() {
		
		/**
		 *  배너형 광고 동적 삽입 
		 */
        AdInfo info = new AdInfo("ADMIXER_APP_CODE"); // *************** 본 광고를 위한 키를 입력해 주셔야 합니다. ***************
        info.setTestMode(false);
         
        AdView adView = new AdView(this);
        adView.setAdInfo(info, this);
        adView.setAdViewListener(this);

        
        ad_layout = (RelativeLayout)findViewById(R.id.ad_layout);
         
        if (ad_layout != null) {
            RelativeLayout.LayoutParams rLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
              
            ad_layout.addView(adView, rLayoutParam);
        }
 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		retry_alert = false;
		// cancel(true) interrupts the worker, and a cancelled AsyncTask does not run
		// onPostExecute, so a stale load never touches the static views.
		if (maincategory_parseAsync != null) {
			maincategory_parseAsync.cancel(true);
		}
	}
	
	@Override
    protected void onStop() {
    	super.onStop();
    	// Hides the spinner if the activity stops while loading.
    	layout_progress.setVisibility(View.GONE);
    }

    @Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the list from the adapter's current data when the screen comes back.
		if(maincategory_adapter != null){
			maincategory_adapter.notifyDataSetChanged();
		}
	}
    
	/**
	 * Starts a load, then configures the list view. The result is posted to the UI thread later,
	 * so the click listener is in place before any rows appear.
	 */
	public void displaylist(){
		maincategory_parseAsync = new MainCategory_ParseAsync();
		maincategory_parseAsync.execute();
		// Software layer only from API 11 on, where setLayerType exists.
		if(SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
	    	listview_maincategory.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
	    }
		listview_maincategory.setOnItemClickListener(MainCategoryActivity.this);
		listview_maincategory.setItemsCanFocus(false);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the static fields, which hold this screen's
		// buttons after its onCreate.
		if(v == Bottom_01){
			Intent intent_favorite = new Intent(MainCategoryActivity.this, FavoriteActivity.class);
			intent_favorite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_favorite);

		}else if(v == Bottom_02){
			Intent intent_download = new Intent(MainCategoryActivity.this, MainDownloadActivity.class);
			intent_download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_download);

		}else if(v == Bottom_03){
			// Opens this same screen again; a new instance reloads the feed in its own onCreate.
			Intent intent_category = new Intent(MainCategoryActivity.this, MainCategoryActivity.class);
			intent_category.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_category);

		}else if(v == Bottom_04){
			Intent intent_search = new Intent(MainCategoryActivity.this, SearchActivity.class);
			intent_search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_search);

		}else if(v == Bottom_05){
			Intent intent_continue = new Intent(MainCategoryActivity.this, ContinueActivity.class);
			intent_continue.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_continue);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter's menuItems, the copy made in onPostExecute. The four
			// fields are passed to SubCategoryActivity as string extras under the same names.
			MainCategory_Data maincategory_data = (MainCategory_Data) maincategory_adapter.getItem(position);
			String title 		= maincategory_data.title;
			String subtitle 	= maincategory_data.subtitle;
			String imageurl 	= maincategory_data.imageurl;
			String catecode 	= maincategory_data.catecode;
			Intent intent_subcategory = new Intent(context, SubCategoryActivity.class);
			intent_subcategory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_subcategory.putExtra("title", title);
			intent_subcategory.putExtra("subtitle", subtitle);
			intent_subcategory.putExtra("imageurl", imageurl);
			intent_subcategory.putExtra("catecode", catecode);
			startActivity(intent_subcategory);
	}
	
	/**
	 * The dialog can't be dismissed with the back key. The positive button closes it and finishes
	 * this activity; the negative button closes it and shows the no-data layout.
	 */
	public void AlertShow(String msg){
		AlertDialog.Builder  alert_internet_status = new AlertDialog.Builder(context);

		alert_internet_status.setCancelable(false); // 버튼공받지 방어막
		// 내용설정
		alert_internet_status.setMessage(msg);

		// 버튼추가
		alert_internet_status.setPositiveButton(context.getString(R.string.txt_main_activity4), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		alert_internet_status.setNegativeButton(context.getString(R.string.txt_main_activity13), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The no-data layout stays visible after the dialog closes.
				layout_nodata.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		});
		alert_internet_status.show();
	}
	
	/**
	 * Retry dialog. The neutral button starts a new task, whose onPreExecute clears list before
	 * loading again. The negative button only closes the dialog, leaving the no-data layout on
	 * screen.
	 */
	public void Retry_AlertShow(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false); // 버튼공받지 방어막
		// 내용설정
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		// 버튼추가
		builder.setNeutralButton(context.getString(R.string.txt_main_activity14), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				maincategory_parseAsync = new MainCategory_ParseAsync();
				maincategory_parseAsync.execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(context.getString(R.string.txt_main_activity7), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog myAlertDialog = builder.create();
		
		// When onDestroy has already run, the dialog is built but not shown.
		if(retry_alert == true){
			myAlertDialog.show();
		}
	}

	/**
	 * The banner callbacks are empty, so loading, failing or clicking an ad changes no state here.
	 */
	@Override
	public void onReceivedAd(String id, AdView adView) {
		// 광고가 로드 성공하여 출력된 상태
		
	}

	@Override
	public void onFailedToReceiveAd(int code, String id, AdView adView) {
		// 광고 로드 실패 상태
	}

	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	 }	
	
    @Override
    public void onClickedAd(String id, AdView adView) {
    }
 
	/**
	 * MainCategory_ParseAsync (Thread)
	 */
	public class MainCategory_ParseAsync extends AsyncTask<String, Integer, String>
	{
		/**
		 * The last title text read. It stays null until a title tag is seen and is reset to null
		 * on any caught failure, which is how onPostExecute tells success from failure.
		 */
		String Response;
		/**
		 * The item being built; each title tag starts a new one.
		 */
		MainCategory_Data maincategory_data;
		/**
		 * Snapshot handed to the adapter, so later clears of list don't change the rows already on
		 * screen.
		 */
		ArrayList<MainCategory_Data> menuItems = new ArrayList<MainCategory_Data>();
		// The list in force when this task was made. A task still running after its screen was
		// recreated fills its own screen's list, not the new one.
		ArrayList<MainCategory_Data> list = MainCategoryActivity.list;
		/**
		 * These carry over between items. An item with no subtitle, imageurl or catecode tag takes
		 * the previous item's value, or null if it is the first item.
		 */
		String subtitle, imageurl, catecode;

		@Override
		protected String doInBackground(String... arg0) {
			HttpURLConnection connection = null;
			InputStream mInputStream = null;
			try {
				try{
					// The feed address comes from a string resource, with the a=1 query appended.
					String str =  (context.getString(R.string.txt_maincategory_activity2)) + "?a=1";
					Log.i("dsu", "str => " + str);
					URL url = new URL(str);
					connection = (HttpURLConnection)url.openConnection();
					// setFollowRedirects is static, so it sets the default for every
					// HttpURLConnection made afterwards, not just this one.
					HttpURLConnection.setFollowRedirects(true);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setRequestMethod("GET");
					connection.connect();
					
					// The XML is read from connection, under the 15000 ms timeouts set above.
					mInputStream = connection.getInputStream();
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp = factory.newPullParser();
			        // The stream is read as EUC-KR text.
			        xpp.setInput( mInputStream  , "EUC-KR" );
			        int eventType = xpp.getEventType();
			        
			        // Example: a feed with two Content elements, each holding title, subtitle,
			        // imageurl and catecode, adds two items to list and leaves Response holding
			        // the second title.
			        while (eventType != XmlPullParser.END_DOCUMENT) 
			        {
			         if(eventType == XmlPullParser.START_DOCUMENT) 
			         {
			          
			         }
			         else if(eventType == XmlPullParser.START_TAG)
			         {
			          String sTag = xpp.getName();
			          if(sTag.equals("title"))
			          {
			           maincategory_data = new MainCategory_Data();
			           // nextText returns the element's text and moves the parser to its end tag;
			           // appending "" keeps the stored value a String.
			           Response =  xpp.nextText() + "";
			           Log.i("dsu","title : " + Response);
			          }
			          else if(sTag.equals("subtitle"))
			          {
			           subtitle = xpp.nextText() + "";
			           Log.i("dsu","subtitle : " + subtitle);
			          }
			          else if(sTag.equals("imageurl"))
			          {
			           imageurl = xpp.nextText() + "";
					  }
			          else if(sTag.equals("catecode"))
			          {
			           catecode = xpp.nextText() + "";
					  }
			         }
			         else if(eventType == XmlPullParser.END_TAG)
			         {
			          String sTag = xpp.getName();
			          // Only a closing Content tag commits an item. One that closes before any
			          // title has been read leaves maincategory_data null; the
			          // NullPointerException this throws is caught below and counts as failure.
			          if(sTag.equals("Content"))
			          {
			           /*** String에 담은 데이터를 옮겨 담는다 ***/
			           maincategory_data.title 		= Response;
			           maincategory_data.subtitle 	= subtitle;
			           maincategory_data.imageurl 	= imageurl;
			           maincategory_data.catecode 	= catecode;
			           // Items go straight into the list, which each load empties in
			           // onPreExecute.
			           list.add(maincategory_data);
			          }
			         }
			         eventType = xpp.next();
			        }
				}catch(SocketTimeoutException e){
					// Any failure sets Response to null, even if items were already added.
					// onPostExecute then shows no list, and the partial items stay in list until
					// the next load clears them.
					Response = null;
				}catch(ClientProtocolException e){
					Response = null;
				}catch(IOException e){
					Response = null;
				}
			} catch (Resources.NotFoundException | XmlPullParserException | NullPointerException e) {
				Response = null;
			} finally {
				// The stream is closed before disconnecting; an error on close is ignored so the
				// disconnect still runs.
				try {
					if (mInputStream != null) mInputStream.close();
				} catch (IOException e) {
				}
				if (connection != null) connection.disconnect();
			}
			// Returns the last title text read, or null if no title was read or the load failed.
			// onPostExecute treats null as failure.
			return Response;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread inside execute(), so list is empty before the worker starts
			// adding to it.
			list.clear();
			// The spinner shows until onPostExecute hides it.
			layout_progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String Response)
		{
			super.onPostExecute(Response);
			// A NullPointerException here is swallowed; the screen keeps whatever state was set
			// before the throw.
			try {
				Log.i("dsu","Response : " + Response);
				layout_progress.setVisibility(View.GONE);
				// Non-null means the whole feed was read with at least one title. The adapter gets
				// this task's own copy of list.
				if(Response != null){
					// Copies every item parsed by this load into menuItems, preserving feed order.
					for(int i=0; i<list.size(); i++){
						if(i > list.size()-1){
							break;
						}
						menuItems.add(list.get(i));
					}
					// Each successful load builds a new adapter, which replaces the list view's
					// previous one.
					maincategory_adapter = new MainCategoryAdapter(context, menuItems);
					listview_maincategory.setAdapter(maincategory_adapter);
					listview_maincategory.setFocusable(true);
					listview_maincategory.setSelected(true);
					
					layout_nodata.setVisibility(View.GONE);
				}else{
					layout_nodata.setVisibility(View.VISIBLE);
					// Shows only while retry_alert is still true.
					Retry_AlertShow(context.getString(R.string.txt_main_activity15));
				}
			} catch (NullPointerException e) {
				
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Unused: publishProgress is never called, so no progress is reported.
			super.onProgressUpdate(values);
		}
	}
}
