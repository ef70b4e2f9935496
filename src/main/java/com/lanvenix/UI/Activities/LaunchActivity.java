package com.lanvenix.UI.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.UI.Fragments.LaunchFragment;
import com.lanvenix.UI.Fragments.LoginFragment;
import com.lanvenix.UI.Fragments.SignupFragment;

/**
 * The launcher: the launch, login and sign-up screens, one at a time in the container, each given
 * the activity's listener. A saved session that the server still accepts goes straight to the main
 * activity.
 */
public class LaunchActivity extends FragmentActivity {

    public interface Listener {
        void switchToLogin();

        void switchToSignUp();

        void switchToLaunch();

        void loadMainActivity();
    }

    private Listener listener = new Listener() {
        @Override
        public void switchToLogin() {
            LoginFragment fragment = new LoginFragment();
            fragment.setListener(this);
            setFragment(fragment);
        }

        @Override
        public void switchToSignUp() {
            SignupFragment fragment = new SignupFragment();
            fragment.setListener(this);
            setFragment(fragment);
        }

        @Override
        public void switchToLaunch() {
            LaunchFragment fragment = new LaunchFragment();
            fragment.setListener(this);
            setFragment(fragment);
        }

        @Override
        public void loadMainActivity() {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        listener.switchToLaunch();

        // Without a saved session, or when the server refuses it, the refresh fails and the launch
        // screen stays.
        DataManager.defaultManager().refreshUserSession(new CallBack<IUser>() {
            @Override
            public void onSuccess(IUser user) {
                listener.loadMainActivity();
            }
        });
    }

    private void setFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
