/*
 * Runs a two-step account deletion screen. Step one shows up to three friend avatars and a confirm
 * button. Step two asks for the password. Deleting first repeats login with the current user's
 * name and the typed password. Only when that login succeeds is deleteAccount called, and its
 * success leads into the main menu's logout path. Each cancel button closes the fragment through
 * NavigationUtils.hideChildFragment, and the friend avatars are filled asynchronously once the
 * views are bound.
 */
package com.lanvenix.UI.Fragments;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pkmmte.view.CircularImageView;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.NavigationUtils;

import java.util.List;

public class DeleteAccountFragment extends BaseFragment {
	
	/**
	 * Exactly three slots, matching friendImageView1 to friendImageView3. fillFriendsViews loops
	 * over indexes 0 to 2, so changing the count means changing the layout, this array and that
	 * loop together.
	 */
	private CircularImageView[] friendViews = new CircularImageView[3];
	private EditText confirmPasswordEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_delete_account, container, false);
		navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
		navigationView.setMenuButtonVisibility(View.GONE);
		navigationView.setTitle(getMainActivity().getString(R.string.fragment_title_delete_account));
		navigationView.setColor(getMainActivity().getResources().getColor(R.color.action_bar_color));

		friendViews[0] = (CircularImageView) rootView.findViewById(R.id.friendImageView1);
		friendViews[1] = (CircularImageView) rootView.findViewById(R.id.friendImageView2);
		friendViews[2] = (CircularImageView) rootView.findViewById(R.id.friendImageView3);
		confirmPasswordEditText = (EditText) rootView.findViewById(R.id.confirm_password);

		// Masks the typed characters so the confirmation password is not shown on screen.
		confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

		// Declared final so the confirm button's listener below can switch between the two step
		// layouts.
		final LinearLayout layoutStep1 = (LinearLayout) rootView.findViewById(R.id.layout_step1);
		final RelativeLayout layoutStep2 = (RelativeLayout) rootView.findViewById(R.id.layout_step2);

		ImageButton cancelButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationUtils.hideChildFragment(getActivity(), DeleteAccountFragment.this);
			}
		});

		Button cancelDeleteButton = (Button) rootView.findViewById(R.id.button_cancel_delete);
		cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationUtils.hideChildFragment(getActivity(), DeleteAccountFragment.this);
			}
		});

		Button confirmButton = (Button) rootView.findViewById(R.id.button_confirm_delete);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides step one and shows step two in the same click, so only one step is visible
				// at a time.
				layoutStep1.setVisibility(View.GONE);
				layoutStep2.setVisibility(View.VISIBLE);
			}
		});

		Button cancelStep2Button = (Button) rootView.findViewById(R.id.button_cancel_step2);
		cancelStep2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationUtils.hideChildFragment(getActivity(), DeleteAccountFragment.this);
			}
		});

		Button deleteButton = (Button) rootView.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper reports the missing connection itself, and the click ends before any
				// server call.
				if (!checkAndShowConnectionAvailability()) {
					return;
				}
				
				// Re-authenticate with the entered password before deleting the account
				DataManager.defaultManager().login(
						DataManager.defaultManager().getCurrentUser().getUserName(),
						confirmPasswordEditText.getText().toString(),
						new CallBack<IUser>() {
							@Override public void onSuccess(IUser result) {
								// Reached only after the typed password logs in. A failed login
								// goes to onFail below, and deleteAccount is never called.
								DataManager.defaultManager().deleteAccount(
										new CallBack<Boolean>() {
											@Override public void onSuccess(Boolean result) {
												// Reuses the main menu's logout handler to leave the
												// session once the account is deleted.
												getMainActivity().getMainMenuListener().logoutButtonWasClicked();
											}
										}
								);
							}
							@Override
							public void onFail(com.lanvenix.Logic.Entities.Error error) {
								// Every login failure shows this same message, whatever the cause.
								showErrorAlertDialog("Incorrect password!");
							}
						});
			}
		});

		fillFriendsViews();

		return rootView;
	}

	/**
	 * Fetches the friend list and walks the three slots, loading the image of the friend at the
	 * same index or hiding the slot when there is none. For example, two friends fill slots 0 and
	 * 1 and hide slot 2; zero friends hide all three; five friends show only the first three.
	 */
	private void fillFriendsViews() {
		DataManager.defaultManager().getUserFriends(new CallBack<List<IUser>>() {
			@Override
			public void onSuccess(List<IUser> users) {
				for (int i=0; i<3; i++) {
					if (i < users.size()) {
						MediaUtils.loadUserImage(getActivity(), users.get(i).getImageUrl(), friendViews[i]);
					} else {
						friendViews[i].setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
