package com.nordelin.ad;

/**
 * 
 * Simple AdViewListener for receiving callbacks from the AdView.
 */
public interface AdListener {

	/**
	 * Fired when the ad load completes successfully.
	 * 
	 * @param view
	 *            The AdView object that is making this call.
	 */
	public void adLoadSucceeded(final AdView view);
	
	/**
	 * Fired when the ad view could not load the ad.
	 * 
	 * @param view
	 *            The AdView object that is making this call.
	 */
	public void failedToReceiveAd(final AdView view);
	
	/**
	 * Fired when the ad view is detached from window.
	 * 
	 * @param view
	 *            The AdView object that is making this call.
	 */
	public void detachedFromWindow(final AdView view);
}
