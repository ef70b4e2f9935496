/*
 * Shows the entry screen, whose login and sign-up buttons each sit in a shimmer container. Clicks
 * go to the LaunchActivity.Listener, which must be set through setListener before a button is
 * pressed. The shimmer starts in onResume and stops in onPause, so it runs only while the fragment
 * is in the foreground.
 */
package com.lanvenix.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvenix.R;
import com.lanvenix.UI.Activities.LaunchActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lanvenix.Utils.AnimationUtils;

public class LaunchFragment extends BaseFragment {
	
	/**
	 * Stays null until setListener is called, and both click handlers use it without a check.
	 */
	private LaunchActivity.Listener listener;
	private ShimmerFrameLayout loginShimmerFrameLayout;
	private ShimmerFrameLayout signupShimmerFrameLayout;

	public void setListener(LaunchActivity.Listener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_launch,
				container, false);
		
		loginShimmerFrameLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_login_container);
		signupShimmerFrameLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_signup_container);
		
		// Only configures the shimmer here; the animation is started in onResume.
		AnimationUtils.setupShimmerLayout(loginShimmerFrameLayout);
		AnimationUtils.setupShimmerLayout(signupShimmerFrameLayout);
		
		Button loginButton = (Button) rootView.findViewById(R.id.button_login);
		Button signupButton = (Button) rootView.findViewById(R.id.button_signup);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				listener.switchToLogin();
			}
		});
	
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				listener.switchToSignUp();
			}
		});
		
		return rootView;
	}
	
	@Override public void onResume() {
		super.onResume();
		loginShimmerFrameLayout.startShimmerAnimation();
		signupShimmerFrameLayout.startShimmerAnimation();
	}
	
	@Override public void onPause() {
		// Stops both animations before super.onPause so they do not keep running while the
		// fragment is paused.
		loginShimmerFrameLayout.stopShimmerAnimation();
		signupShimmerFrameLayout.stopShimmerAnimation();
		super.onPause();
	}
}
