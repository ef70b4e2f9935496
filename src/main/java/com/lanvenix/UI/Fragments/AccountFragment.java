/*
 * Builds the account settings screen. Three rows open child fragments in R.id.container: one for
 * account deletion and ChangePasswordFragment in either password or email mode. Two rows toggle
 * the sound and reminder settings through DataManager and repaint their On/Off labels at once. A
 * Facebook row links or unlinks the account depending on its current state, then repaints a
 * Connected/Not connected label from DataManager. The initial labels are read from DataManager's
 * current user, so a user must be present when the view is created.
 */
package com.lanvenix.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.R;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.NavigationUtils;

public class AccountFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
        navigationView.setListener(navigationViewListener);
        navigationView.setTitle(getMainActivity().getString(R.string.fragment_title_account));
        navigationView.setColor(getMainActivity().getResources().getColor(R.color.action_bar_color));

        TextView deleteAccountTextView = (TextView) rootView.findViewById(R.id.deleteAccount);
        deleteAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.showChildFragment(getActivity(), new DeleteAccountFragment(), R.id.container);
            }
        });

        TextView changePasswordTextView = (TextView) rootView.findViewById(R.id.change_password);
        changePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                // One fragment class serves both screens, so the mode must be set before it is
                // shown; its onCreateView reads the mode to pick the title and the visible input
                // block.
                fragment.setChangePasswordMode(true);

                NavigationUtils.showChildFragment(getActivity(), fragment, R.id.container);
            }
        });

        TextView changeEmailTextView = (TextView) rootView.findViewById(R.id.change_email);
        changeEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                fragment.setChangePasswordMode(false);

                NavigationUtils.showChildFragment(getActivity(), fragment, R.id.container);
            }
        });

        // Declared final so the click listeners below can capture them.
        final TextView reminderTextView = (TextView) rootView.findViewById(R.id.reminder_value_textView);
        final TextView soundTextView = (TextView) rootView.findViewById(R.id.sound_value_textView);

        LinearLayout soundLayout = (LinearLayout)rootView.findViewById(R.id.sound_layout);
        LinearLayout reminderLayout = (LinearLayout)rootView.findViewById(R.id.reminder_layout);

        // The initial states come from the current user object, while the toggles below read
        // DataManager's static flags.
        updateTextViewWithState(soundTextView,   DataManager.defaultManager().getCurrentUser().getIsSoundEnabled());
        updateTextViewWithState(reminderTextView, DataManager.defaultManager().getCurrentUser().getIsReminderEnabled());

        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current value, so a stored true is sent as false. The other two
                // settings are passed as null.
                Boolean isSoundEnabled = !DataManager.isSoundEnabled();
                DataManager.defaultManager().updateUserSettings(isSoundEnabled, null, null);
                // The label is repainted from the local value right away, without waiting for
                // anything from updateUserSettings.
                updateTextViewWithState(soundTextView, isSoundEnabled);
            }
        });

        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Boolean isReminderEnabled = !DataManager.isReminderEnabled();
                 DataManager.defaultManager().updateUserSettings(null, isReminderEnabled, null);
                 updateTextViewWithState(reminderTextView, isReminderEnabled);
              }
        });

        final TextView facebookStateView = (TextView) rootView.findViewById(R.id.textView_facebook_state);
        updateFacebookTextViewWithState(facebookStateView);

        RelativeLayout facebookLayout = (RelativeLayout)rootView.findViewById(R.id.facebook_layout);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early, doing nothing, when NetworkUtils reports no connection.
                if (checkAndShowConnectionAvailability()) {
                    // The tap works as a toggle: a linked account is unlinked and an unlinked one
                    // is linked. Only the link call receives the activity.
                    if (DataManager.defaultManager().isLinkedWithFacebookAccount()) {
                        //unlink
                        DataManager.defaultManager().unlinkWithFacebookAccount(new CallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                // Success and failure both repaint from DataManager's link state
                                // rather than from the result value, so the label matches whatever
                                // state DataManager holds after the call.
                                updateFacebookTextViewWithState(facebookStateView);
                            }

                            @Override
                            public void onFail(Error error) {
                                updateFacebookTextViewWithState(facebookStateView);
                            }
                        });
                    }
                    else {
                        //link
                        DataManager.defaultManager().linkWithFacebookAccount(getActivity(), new CallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                updateFacebookTextViewWithState(facebookStateView);
                            }

                            @Override
                            public void onFail(Error error) {
                                updateFacebookTextViewWithState(facebookStateView);
                            }
                        });
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Shows green "On" for true and red "Off" for false. The Boolean is unboxed, so a null value
     * throws NullPointerException.
     */
    private void updateTextViewWithState(TextView textView, Boolean isEnabled) {
        if (isEnabled){
            textView.setText("On");
            textView.setTextColor(getResources().getColor(R.color.app_green_color));
        }
        else{
            textView.setText("Off");
            textView.setTextColor(getResources().getColor(R.color.app_red_color));
        }
    }

    /**
     * Reads the link state fresh on each call, so the same method serves the first paint and the
     * repaint after a link or unlink finishes.
     */
    private void updateFacebookTextViewWithState(TextView textView) {
        if (DataManager.defaultManager().isLinkedWithFacebookAccount()) {
            textView.setText("Connected");
            textView.setTextColor(getResources().getColor(R.color.app_green_color));
        }
        else{
            textView.setText("Not connected");
            textView.setTextColor(getResources().getColor(R.color.app_red_color));
        }
    }
}
