package com.tallazo.android.sleep.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.utilility.AdHelper;

public class BaseAdActivity extends BaseActivity implements AdListener {

	protected LinearLayout adViewContainer;
	/**
	 * One AdView is shared by every ad activity until the screen it was built on is destroyed.
	 */
	protected static AdView _adView; 
	
	static long adLastLoaded;
	static final int AD_LOAD_FREQ_MIN = 30;
	     
	/**
	 * A view can have only one parent, so it is detached before another container calls addView on
	 * it.
	 */
	protected static AdView getAdView() {
	    // Detach the shared ad view from its previous parent before reuse
	    if (_adView != null && _adView.getParent() != null)
	        ((ViewGroup) _adView.getParent()).removeView(_adView);
	    return _adView;
	}
	
	protected static void setAdView(AdView value) {
	    _adView = value;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Init ads
		
		adViewContainer = (LinearLayout) findViewById( R.id.account_ad_view_layout );
		// Hide ad container if user is logged in to iHome		
		if (isHomeLoggedIn()) {
			adViewContainer.setVisibility(View.GONE);
		} else {
			adViewContainer.setVisibility(View.VISIBLE);
			
			if (getAdView() == null) {
				// Create an ad.
				setAdView(new AdView(this, AdHelper.GetAdSize(getApplicationContext()), "YOUR_ADMOB_PUBLISHER_ID"));			
			}					
			getAdView().setAdListener(this);
			adViewContainer.addView(getAdView());

			// Initiate a generic request to load it with an ad.
			AdRequest request = new AdRequest();
			// A new ad is requested only after 30 × 60 × 1000 = 1,800,000 ms. Because adLastLoaded
			// starts at 0, the first screen always loads one.
			if ( System.currentTimeMillis() - adLastLoaded > AD_LOAD_FREQ_MIN*DateUtils.MINUTE_IN_MILLIS )
			{
				_adView.loadAd(request);   
				adLastLoaded = System.currentTimeMillis();
			}	
		}
	}
	
	  @Override
	  protected void onDestroy() { 
		  // The shared ad view goes with the screen it was built on, and the next screen loads a new one.
		  if (_adView != null && _adView.getContext() == this) {
			  setAdView(null);
			  adLastLoaded = 0;
		  }
		  super.onDestroy();
	  }	
	
	protected void inflateIhomeAd() {

		// Clear last load time so the next screen requests a new ad.
		adLastLoaded = 0;
		adViewContainer.removeAllViews();
 		LayoutInflater inflater = getLayoutInflater();
		int height = AdHelper.GetAdHeight(getApplicationContext(), true);  
		View ihomeAdView = inflater.inflate(R.layout.ihome_ad, null);
		View ihomeAdImageView = ihomeAdView.findViewById(R.id.ihome_ad_image);
		
		LinearLayout.LayoutParams adaptLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		// The height from AdHelper replaces the MATCH_PARENT height.
		adaptLayout.height = height;
		ihomeAdImageView.setLayoutParams(adaptLayout);
		ihomeAdImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
	            String productAdvertisementUrl = getString(R.string.ihome_ad_products_location);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(productAdvertisementUrl));
				startActivity(myIntent);  
            }
        });
		adViewContainer.addView(ihomeAdView);
	}
	
	//==============================
	// Ad View Listener

	// Called when an Ad is clicked and about to return to the application.
	@Override
	public void onDismissScreen(Ad ad) {
		
	}
	
	// Called when an ad request failed.
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Show iHome ad if there is no ad available from Google		
		adViewContainer.setVisibility(View.VISIBLE);		
		inflateIhomeAd();
	}
	
	// Called when an Ad is clicked and going to start a new Activity that will leave the application.
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	
	// Called when an AdView has received an ad.
	@Override
	public void onReceiveAd(Ad ad) {		
			
	}
	
	// Called when an Activity is created in front of the app (e.g. an interstitial is shown, or an ad is clicked and launches a new Activity).
	@Override
	public void onPresentScreen(Ad ad) {
		
	}
}
