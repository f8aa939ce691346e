/*
 * Shows one ad image above a cancel/exit button pair and turns clicks into ad actions, listener
 * callbacks and dismissal according to the integer mode. The constructor only stores its inputs.
 * onCreate builds the views and keeps the image view. onAttachedToWindow loads the ad bitmap,
 * sizes the image to the screen and reports the impression. The shared clickListener routes each
 * click by the view's tag ("background", "okbtn", "cancelbtn") to handleMarketAction or
 * handleAdAction. Every close path reaches AdController.onDialogClosed with the stored index, and
 * onDetachedFromWindow releases the bitmap.
 */
package com.co.garridor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.core.AdController;
import com.co.garridor.sdk.manager.InterstitialManager;
import com.co.garridor.sdk.model.AdInfoRoot;
import com.co.garridor.sdk.model.AdItem;
import com.co.garridor.sdk.util.CommonUtil;
import com.co.garridor.sdk.util.ImageUtil;
import com.co.garridor.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ExitDialog extends Dialog {
	private Context 			context;

	/**
	 * Selects the click behaviour; the listener handles only 1, 3 and 4, so any other value makes
	 * every click a no-op.
	 */
	private int mode;

	private AdItem 		adItem;
	/**
	 * Used only as the view id of the ad image.
	 */
	private int 			backgroundId 		= 9238457;
	/**
	 * Bitmap loaded in onAttachedToWindow; it is recycled and cleared in onDetachedFromWindow.
	 */
	private Bitmap 				bitmap 		= null;
	/**
	 * Found again through the view tree after setContentView, not taken from the local of the same
	 * name in onCreate.
	 */
	private ImageView 			imageView;
	private LinearLayout 		layout;

	/**
	 * Passed unchanged to AdController.onDialogClosed whenever the dialog stops or is dismissed.
	 */
	private int index;

	private GarriDor.GarriDorDialogListener listener;
	public final void setDialogListener(GarriDor.GarriDorDialogListener listener) {
		this.listener = listener;
	}

	public ExitDialog(final Context context, final AdItem adItem, final int mode, final int index) {
		super(context);
		
		this.context = context;	
		this.mode = mode;
		this.adItem = adItem;
		
		this.index = index;
		
		// In modes 3 and 4, back and outside touches cannot close the dialog, so only the click
		// listener can end it.
		if (mode == 3 || mode == 4) {
			try {
				this.setCancelable(false);
				this.setCanceledOnTouchOutside(false);
			} catch (final Exception e) { }
		}
	}

	/**
	 * Builds the whole layout in code: a vertical root holding a weighted RelativeLayout with the
	 * full-size image, then a horizontal row of two buttons.
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final int orientation = AdController.getScreenOrientation(context);
		
		// The title bar is removed only for a landscape orientation; portrait and any other
		// reported value keep the default window features.
		if(!(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)){
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}

		Logger.debug("Dialog onCreate ");
		final LinearLayout rootLayout = new LinearLayout(context);
		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.setLayoutParams(params);
		
		final RelativeLayout promotionLayout = new RelativeLayout(this.context);
		// Weight 1 lets the image container take the height left after the button row.
		final LinearLayout.LayoutParams promotionLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		promotionLayout.setLayoutParams(promotionLayoutParam);
		
		final ImageView imageView = new ImageView(context);
		imageView.setId(backgroundId);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		
		promotionLayout.addView(imageView);
		
		final LinearLayout buttonLayout = new LinearLayout(context);
		final LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		btnLayoutParams.setMargins(0, 0, 0, 0);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Both buttons get weight 1 with MATCH_PARENT width, so they split the row evenly.
		final LayoutParams exitLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		final LayoutParams cancelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		final Button exitBtn = new Button(context);
		exitBtn.setText("종료");
		exitBtn.setLayoutParams(exitLayoutParams);
		
		final Button cancelBtn = new Button(context);
		cancelBtn.setLayoutParams(cancelLayoutParams);
		cancelBtn.setText("취소");

		// Each button gets its own drawable, because one drawable instance holds the pressed state
		// of a single view.
		final StateListDrawable background = createButtonBackground();
		final StateListDrawable background2 = createButtonBackground();

		// 기본 배경 변경
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			exitBtn.setBackground(background);
			cancelBtn.setBackground(background2);
		} else {
			exitBtn.setBackgroundDrawable(background);
			cancelBtn.setBackgroundDrawable(background2);
		}

		// 버튼 클릭 리스너 설정
		exitBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		
		cancelBtn.setTag("cancelbtn");
		exitBtn.setTag("okbtn");
		
		// Cancel is added first, so it sits on the left and exit on the right.
		buttonLayout.addView(cancelBtn);
		buttonLayout.addView(exitBtn);
		
		buttonLayout.setLayoutParams(btnLayoutParams);
		
		rootLayout.addView(promotionLayout);
		rootLayout.addView(buttonLayout);

		this.layout = rootLayout;
		this.setContentView(this.layout);
		
		// The image view is reached by position: root child 0 is the promotion RelativeLayout and
		// its child 0 is the image. Reordering the addView calls above would break this lookup.
		try{
		    RelativeLayout callout = (RelativeLayout) this.layout.getChildAt(0); 
				
			this.imageView = (ImageView) callout.getChildAt(0);
			
		}catch(final Exception e){
			Logger.debug("ExitDialog onCreate Error");
			
			try{
				e.printStackTrace();
			}catch(final Exception e2){ }
			
			// If the lookup fails, the dialog closes at once instead of showing a layout with no
			// image field.
			this.dismiss();
		}
	}

	/**
	 * The bitmap is loaded here, after onCreate has set imageView. A null bitmap or any exception
	 * dismisses the dialog, so no impression is sent for an ad that was not shown.
	 */
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		try {
			Logger.debug("attachWindow start");
			
			ImageUtil utils = new ImageUtil();
			
			// Both orientations load the same URL. An undefined orientation loads nothing, leaves
			// bitmap null and dismisses below.
			int screenMode = this.context.getResources().getConfiguration().orientation;
			if(screenMode == Configuration.ORIENTATION_PORTRAIT){
				this.bitmap = utils.loadBitmap(adItem.getImageUrl());
			}else if(screenMode == Configuration.ORIENTATION_LANDSCAPE){
				this.bitmap = utils.loadBitmap(adItem.getImageUrl());
			}
			
			if(this.bitmap!=null){
				this.imageView.setImageBitmap( this.bitmap );
			}else{
				this.dismiss();
				return;
			}
			
		    try{
			    int orientation = AdController.getScreenOrientation(this.context);
	
				// Portrait fits the image to the screen width minus a 20dp margin and scales the
				// height to keep the aspect ratio.
				if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
		    		final int blank = AdController.dpToPx(this.context, 20);
		    		Logger.debug("This device");
	
		    		int width, height;
		    		Point size = new Point();
				    WindowManager w = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));
	
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				        Display d = w.getDefaultDisplay();
				        d.getSize(size);
				        width = size.x;
				        height = size.y;
				    }
				    else {
				        Display d = w.getDefaultDisplay();
				        width = d.getWidth();
				        height = d.getHeight();
				    }
	
					// Example: a 1080px wide screen, a margin of 60px from dpToPx and a 600x400
					// bitmap give tmpWidth 1020, ratio 1.7 and height 680.
					int tmpWidth = width - blank;
					float tmpRatio = (float)tmpWidth / bitmap.getWidth();
					int tmpHeight = (int) (bitmap.getHeight() * tmpRatio);
				
				    // The parent RelativeLayout gets the same height, otherwise its weight would
				    // decide the container size instead of the image.
				    imageView.getLayoutParams().height = tmpHeight;
				    
				    ((RelativeLayout)imageView.getParent()).getLayoutParams().height = tmpHeight;
				}else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
		    		// Landscape fits to the height instead: screen height minus the status bar and
		    		// a 50dp margin, with the width scaled by the same ratio.
		    		final int blank = AdController.dpToPx(this.context, 50);
		    		Logger.debug("This device");
	
		    		int width = 0, height = 0;
		    		Point size = new Point();
				    WindowManager w = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));
	
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				        Display d = w.getDefaultDisplay();
				        d.getSize(size);
				        width = size.x;
				        height = size.y;
				    }else {
				        Display d = w.getDefaultDisplay();
				        width = d.getWidth();
				        height = d.getHeight();
				    }

				    final int statusBarHeight = AdController.getStatusBarHeight(this.context);
				    
					// Example: a height of 1080, a status bar of 60 and a margin of 150 give 870;
					// a 400px tall, 600px wide bitmap gives ratio 2.175 and width 1305.
					int tmpHeight = (height - statusBarHeight) - blank;
					float tmpRatio = (float)tmpHeight / bitmap.getHeight();
					int tmpWidth = (int) (bitmap.getWidth() * tmpRatio);
				
				    imageView.getLayoutParams().width  = tmpWidth;
				    ((RelativeLayout)imageView.getParent()).getLayoutParams().width = tmpWidth;
				}
		    }catch(final Exception e){
		    	e.printStackTrace();
		    }
			
			// The image becomes clickable only once a bitmap has been set, and the tag is what the
			// click listener matches on.
			this.imageView.setTag("background");
			this.imageView.setOnClickListener(clickListener);
			
			// The impression is reported only after the image is in place.
			AdController.sendImpression(this.context, this.adItem, "");
		} catch (final Exception e) {
			e.printStackTrace();
			
			Logger.debug("onAttachedToWindow error " + this.getClass().getSimpleName());
			
			this.dismiss();
		}
	}

	/**
	 * Stopping reports the close as well, so AdController.onDialogClosed can be reached from both
	 * onStop and dismiss for the same dialog.
	 */
	@Override
	protected final void onStop() {
		super.onStop();
		
		Logger.debug("onStop");

		AdController.onDialogClosed(this.context, this.index);
	}

	/**
	 * Every programmatic close in this class goes through here, including the error paths in
	 * onCreate and onAttachedToWindow.
	 */
	@Override
	public final void dismiss() {
		super.dismiss();
		
		Logger.debug("dismiss");

		AdController.onDialogClosed(this.context, this.index);
	}

	/**
	 * One listener serves both buttons and the image and tells them apart by tag. Any exception is
	 * only printed, so a click never crashes the host.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			try{
				// Mode 1: the image reports 3 and runs the linkType-based market action without
				// closing; exit reports 2 and closes; cancel closes without a callback.
				if (mode == 1) {
					if (v.getTag() != null && v.getTag().toString().equals("background")) {

						if (ExitDialog.this.listener != null) {
							ExitDialog.this.listener.onDismissSelectedButton(3);
						}

						// 광고 링크 처리(마켓이동 or 웹 URL 이동)
						handleMarketAction(adItem);
					} else if (v.getTag() != null && v.getTag().toString().equals("okbtn")) {
						// 종료버튼 클릭시 리스너 처리
						if (ExitDialog.this.listener != null) {
							ExitDialog.this.listener.onDismissSelectedButton(2);
						}
						
						dismiss();
					} else if (v.getTag() != null && v.getTag().toString().equals("cancelbtn")) {
						// 취소버튼 클릭시
						dismiss();
					}
				} else if (mode == 3) {
					// Mode 3: a click on any of the three views reports 3, or 2 for exit. It then
					// always runs the ad action and closes.
					if (v.getTag() != null && v.getTag().toString().equals("background")) {
						if (ExitDialog.this.listener != null) {
							ExitDialog.this.listener.onDismissSelectedButton(3);
						}
					} else if (v.getTag() != null && v.getTag().toString().equals("okbtn")) {
						// 종료버튼 클릭시 리스너 처리
						if (ExitDialog.this.listener != null) {
							ExitDialog.this.listener.onDismissSelectedButton(2);
						}
					} else if (v.getTag() != null && v.getTag().toString().equals("cancelbtn")) {
						if (ExitDialog.this.listener != null) {
							ExitDialog.this.listener.onDismissSelectedButton(3);
						}
					}
					
					handleAdAction(adItem);

					dismiss();
				} else if (mode == 4) {
					// Mode 4: the image always runs the ad action, while each button runs it only
					// when rollSuccess passes with the item's success rate.
					if (v.getTag() != null && v.getTag().toString().equals("background")) {
						if (ExitDialog.this.listener != null) {
							ExitDialog.this.listener.onDismissSelectedButton(3);
						}

						handleAdAction(adItem);
					} else if (v.getTag() != null && v.getTag().toString().equals("okbtn")) {
						// 종료버튼 클릭시 리스너 처리
						if (rollSuccess(adItem.getSuccessRate())) {
							handleAdAction(adItem);
							
							if (ExitDialog.this.listener != null) {
								ExitDialog.this.listener.onDismissSelectedButton(3);
							}
							
							return;
						} else {
							// A failed roll on exit reports 2 and falls through to the dismiss at
							// the end of this branch.
							if (ExitDialog.this.listener != null) {
								ExitDialog.this.listener.onDismissSelectedButton(2);
							}
						}
					} else if (v.getTag() != null && v.getTag().toString().equals("cancelbtn")) {
						// A failed roll on cancel gives no callback and no ad action; the dialog
						// simply closes.
						if (rollSuccess(adItem.getSuccessRate())) {
							handleAdAction(adItem);
							
							if (ExitDialog.this.listener != null) {
								ExitDialog.this.listener.onDismissSelectedButton(3);
							}
						}
					}
					
					dismiss();
				}
			}catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds a white drawable that turns gray while pressed.
	 */
	private static StateListDrawable createButtonBackground() {
		// 기본 배경
		final ColorDrawable drawable00 = new ColorDrawable(Color.WHITE);
		// 클릭시 배경
		final ColorDrawable drawable01 = new ColorDrawable(Color.GRAY);

		final StateListDrawable background = new StateListDrawable();

		background.addState(new int[]{android.R.attr.state_pressed}, drawable01);
		// The negated attribute matches every not-pressed state, so the order of the two addState
		// calls decides which one wins.
		background.addState(new int[]{-android.R.attr.state_pressed}, drawable00);

		return background;
	}

	/**
	 * Returns true with probability successRate percent. It builds 100 slots with the first
	 * successRate set to 1, shuffles them and checks the first slot. For example, 30 gives 30 ones
	 * out of 100, a 30% chance. Zero or less always fails and 100 or more always succeeds.
	 */
	static boolean rollSuccess(final int successRate) {
		final List<Integer> outcomes = new ArrayList<Integer>(); 

		for(int i = 0; i < 100; i++) { 
			if(i < successRate){
				outcomes.add(1); // 성공확률
			}else{
				outcomes.add(0); // 실패확률
			}
		}

		// Seeding from nanoTime gives each call a fresh sequence.
		Collections.shuffle(outcomes, new Random(System.nanoTime()));

		if (outcomes.get(0) == 1) {
			Logger.debug("당첨 - 성공확률 " + successRate + "%");
			return true;
		} else {
			Logger.debug("꽝 - 성공확률: " + successRate + "%");
			return false;
		}
	}

	/**
	 * Opens the ad target: with no URL, the market page for the package; with a URL, the link if
	 * the package is installed, otherwise the direct market page. In mode 4 it also updates the
	 * local statistics.
	 */
	protected final void handleAdAction(final AdItem adItem) {
		if (TextUtils.isEmpty(adItem.getUrl())) {
			AdController.openMarket(this.context, adItem.getPackageName());
		} else {
			if (CommonUtil.isInstalled(this.context, adItem.getPackageName())) {
				AdController.openLink(this.context, adItem.getUrl());
			} else {
				AdController.goMarketDirect(this.context, adItem);
			}
		}

		// statistic
		if (this.mode == 4) {
			try {
				// Counts go on the matching items of the interstitial manager's shared ad list, so
				// a null list or no match only skips the increment.
				final AdInfoRoot adInfo = InterstitialManager.getInstance().getAdInfo();
				final ArrayList<AdItem> sendAdInfoArr = adInfo != null ? adInfo.getAdList() : null;
				if (sendAdInfoArr != null) {
					for (int i = 0; i < sendAdInfoArr.size(); i++) {
						// An item matches only with linkType 5 and the same id and package name.
						if (sendAdInfoArr.get(i).getLinkType() == 5 && sendAdInfoArr.get(i).getId() == adItem.getId() && sendAdInfoArr.get(i).getPackageName().equals(adItem.getPackageName())) {
							sendAdInfoArr.get(i).increaseCount();
						}
					}
				}

				// The current epoch milliseconds are stored as the shown time before the history
				// is saved; any failure in this block is swallowed.
				adItem.setShownTime(String.valueOf(System.currentTimeMillis()));

				AdController.saveAdHistory(this.context, adItem);
			} catch (final Exception e) {
				// nothing
			}
		}
	}

	/**
	 * Reports the click first, then opens the target chosen by linkType. A failed click report
	 * dismisses the dialog but still continues to the link handling.
	 */
	protected final void handleMarketAction(final AdItem adItem) {
		try{
			AdController.sendClick(this.context, adItem, "");
		}catch(final Exception e){
			e.printStackTrace();
			
			this.dismiss();
		}
		
		if (adItem != null) {
			try{
				final int linkType = adItem.getLinkType();

				// 1 goes straight to the market, 2 goes to the market through the server, 3
				// creates a shortcut from the URL and 4 opens the other store; any other value
				// only reports the click.
				if( linkType == 1 ){
					AdController.goMarketDirect(this.context, adItem);
					Logger.debug("마켓 직접이동");
				}else if( linkType == 2 ){
					AdController.goMarketViaServer(this.context, adItem);
					Logger.debug("마켓 서버 경유");
				}else if( linkType == 3){
					Logger.debug("아이콘 생성 호출");
					
					AdController.createShortcut(context, adItem.getUrl());
				}else if( linkType == 4){
					AdController.goTStore(this.context, adItem);
					Logger.debug("티스토어 이동");
				}
			}catch(final Exception e){
				e.printStackTrace();
				
				this.dismiss();
			}
		}
	}

	/**
	 * Releases the ad bitmap when the dialog leaves the window.
	 */
	@Override
	public final void onDetachedFromWindow() {
		try{
			if ( this.imageView != null ) {
				// The drawable is cleared before recycle so the view cannot draw a recycled
				// bitmap.
				this.imageView.setImageDrawable( null );
			}
			
	    	if ( this.bitmap != null ) {
	    		this.bitmap.recycle();
	    		this.bitmap = null;
	    	}
    	} catch (final Exception ignore) {	}
		
		// The parent call runs after cleanup, even when cleanup throws.
		super.onDetachedFromWindow();
	}
}
