/*
 * Shows the login screen and reports outcomes to a LaunchActivity.Listener. onCreateView binds the
 * views first, then attaches listeners, then sets up shimmer and password masking, because the
 * later steps use fields the first step fills. A shared text watcher enables the login button and
 * its shimmer only for a nonempty username and a password of at least six characters. Login and
 * password reset go through DataManager: each shows a loading view before the call and hides it in
 * both its success and fail callbacks.
 */
package com.lanvenix.UI.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Activities.LaunchActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lanvenix.Utils.AnimationUtils;

public class LoginFragment extends BaseFragment {

	
	/**
	 * Stays null until setListener is called. Login success and the back button both call it
	 * directly.
	 */
	private LaunchActivity.Listener listener;
	private ShimmerFrameLayout shimmerFrameLayout;
	private Button loginButton;
	private Button forgotPasswordButton;
	private ImageButton backButton;
	private EditText username;
	private EditText password;
	
	public void setListener(LaunchActivity.Listener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		// Must run first, because initiateListeners and setupViews use the fields it assigns.
		initiateViews(rootView);
		initiateListeners();
		setupViews();
		return rootView;
	}
	
	private void setupViews() {
		AnimationUtils.setupShimmerLayout(shimmerFrameLayout);
		password.setTransformationMethod(new PasswordTransformationMethod());
	}
	
	private void initiateViews(View view) {
		shimmerFrameLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_container);
		loginButton = (Button) view.findViewById(R.id.button_login);
		forgotPasswordButton = (Button) view.findViewById(R.id.button_forgot_password);
		backButton = (ImageButton) view.findViewById(R.id.button_back);
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);
	}
	
	private void initiateListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// With no connection the helper shows its own message, and no loading view is
				// shown.
				if (!checkAndShowConnectionAvailability()) {
					return;
				}
				
				// Hidden again in both the success and the fail callback, so the screen never
				// stays blocked after a reply.
				showLoadingView("");
				DataManager.defaultManager().login(username.getText().toString(), password.getText().toString(), new CallBack<IUser>() {
					@Override
					public void onSuccess(IUser obj) {
						hideLoadingView();
						listener.loadMainActivity();
					}
					
					@Override
					public void onFail(com.lanvenix.Logic.Entities.Error error) {
						hideLoadingView();
						// Passes on the description from the returned Error instead of a fixed
						// message.
						showErrorAlertDialog(error.getDescription());
					}
				});
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				listener.switchToLaunch();
			}
		});
		
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showConfirmAlertDialog("Forgot your password?", "Do you want us to send your password to your email?", "Send Password", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Reads the username when the dialog is confirmed, not when the forgot
						// button was tapped.
						String usernameValue = username.getText().toString();
						// An empty username shows an error and sends no request.
						if (usernameValue.length() < 1)
							showErrorAlertDialog("Username is empty");
						else {
							showLoadingView("");
							DataManager.defaultManager().resetPassword(usernameValue, new CallBack<Boolean>() {
								@Override
								public void onSuccess(Boolean obj) {
									hideLoadingView();
									showAlertDialog("Success", "The letter was sent to your email");
								}
								
								@Override
								public void onFail(com.lanvenix.Logic.Entities.Error error) {
									hideLoadingView();
									// Every reset failure shows this same text, whatever the
									// cause.
									showErrorAlertDialog("No such user with this username");
								}
							});
						}
					}
				});
			}
		});
		
		// Both fields share one watcher, which re-reads both fields on each change instead of
		// using the changed text it receives.
		username.addTextChangedListener(watcher);
		password.addTextChangedListener(watcher);
	}
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Passes true once the password field has any text, and false when it is empty.
			AnimationUtils.showLayout(forgotPasswordButton, password.getText().length() > 0);
			
			// For example, username "a" with password "12345" gives false, and the button stays
			// disabled with the shimmer stopped. Typing a sixth password character makes it true,
			// which enables the button and starts the shimmer.
			boolean enabled = username.getText().length() > 0 && password.getText().length() >= 6;
			loginButton.setEnabled(enabled);
			if (enabled)
				shimmerFrameLayout.startShimmerAnimation();
			else
				shimmerFrameLayout.stopShimmerAnimation();
		}
		
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override public void afterTextChanged(Editable s) { }
	};
	
	@Override public void onResume() {
		super.onResume();
	}
	
	@Override public void onPause() {
		super.onPause();
	}
}
