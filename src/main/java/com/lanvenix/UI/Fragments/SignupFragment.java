/*
 * Collects username, password, confirmation and email for registration. A shared TextWatcher
 * enables the sign-up button, with a shimmer, only while the fields pass length checks. A click
 * then checks connectivity and that both passwords match, and only then registers and logs in
 * through DataManager. Success and the back button both go through LaunchActivity.Listener, so
 * setListener must be called before either can fire; the terms button opens a TextContentFragment
 * filled from an asset file.
 */
package com.lanvenix.UI.Fragments;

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
import com.lanvenix.Utils.FileUtils;
import com.lanvenix.Utils.NavigationUtils;

public class SignupFragment extends BaseFragment {

    private ShimmerFrameLayout shimmerFrameLayout;

    private Button signupButton;
    private ImageButton backButton;
    private Button termsButton;
    private EditText username;
    private EditText password;
    private EditText confirmPassword;
    private EditText email;
    /**
     * Supplied by the hosting activity; used to open the main activity after login and to return
     * to the launch screen.
     */
    private LaunchActivity.Listener listener;

    public void setListener(LaunchActivity.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // initiateViews must come first, because both later steps use the fields it assigns.
        initiateViews(rootView);
        initiateListeners();
        setupViews();

        return rootView;
    }

    private void setupViews() {
        AnimationUtils.setupShimmerLayout(shimmerFrameLayout);
        password.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    private void initiateViews(View rootView) {
        shimmerFrameLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_container);
        signupButton = (Button) rootView.findViewById(R.id.button_signup);
        termsButton = (Button) rootView.findViewById(R.id.button_terms);
        backButton = (ImageButton) rootView.findViewById(R.id.button_back);
        username = (EditText) rootView.findViewById(R.id.username);
        password = (EditText) rootView.findViewById(R.id.password);
        confirmPassword = (EditText) rootView.findViewById(R.id.confirm_password);
        email = (EditText) rootView.findViewById(R.id.email);
    }

    private void initiateListeners() {
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing beyond what
                // checkAndShowConnectionAvailability shows.
                if (checkAndShowConnectionAvailability()) {
                    // Values are read once into finals so the nested callbacks log in with exactly
                    // what was registered, even if the fields change meanwhile.
                    final String usernameValue = username.getText().toString();
                    final String passwordValue = password.getText().toString();
                    final String confirmPasswordValue = confirmPassword.getText().toString();
                    final String emailValue = email.getText().toString();
                    // The match check runs only on click, while the watcher checks lengths alone.
                    // For example, secret1 and secret2 enable the button but end at the mismatch
                    // alert.
                    if (passwordValue.equals(confirmPasswordValue)) {
                        showLoadingView("");
                        // Register, then log the new user in right away
                        DataManager.defaultManager().register(usernameValue, passwordValue, emailValue, new CallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                DataManager.defaultManager().login(usernameValue, passwordValue, new CallBack<IUser>() {
                                    @Override
                                    public void onSuccess(IUser currentUser) {
                                        hideLoadingView();
                                        listener.loadMainActivity();
                                    }

                                    @Override
                                    public void onFail(com.lanvenix.Logic.Entities.Error error) {
                                        // Either failure hides the loading view and shows the
                                        // error's description. A registration that succeeded but
                                        // whose login failed leaves the user on this screen.
                                        hideLoadingView();
                                        showErrorAlertDialog(error.getDescription());
                                    }
                                });
                            }

                            @Override
                            public void onFail(com.lanvenix.Logic.Entities.Error error) {
                                hideLoadingView();
                                showErrorAlertDialog(error.getDescription());
                    }
                });
                    } else {
                        showErrorAlertDialog("Password and Confirm Password should be equal.");
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.switchToLaunch();
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The terms screen is built fresh on every click and shown as a child fragment in
                // R.id.container.
                TextContentFragment textContentFragment = new TextContentFragment();
                textContentFragment.setHeader("Terms of Service");
                textContentFragment.setText(FileUtils.getAssetContent(getActivity(), "data/ReplyTermsOfService.txt"));
                NavigationUtils.showChildFragment(getActivity(), textContentFragment, R.id.container);
            }
        });
        // One watcher serves all four fields, so any edit re-evaluates the whole form.
        username.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        confirmPassword.addTextChangedListener(watcher);
        email.addTextChangedListener(watcher);
    }

    /**
     * Created with the fragment, so it exists before initiateListeners attaches it. It reads all
     * four fields, which initiateViews must have assigned first.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sign-up is enabled once all fields are filled and both passwords have at least 6 characters
            boolean isValid;
            // Example: username a, password abcdef, confirmation abcdef and email x enable the
            // button; shortening either password to 5 characters disables it and stops the
            // shimmer.
            isValid = (username.getText().length() > 0 && password.getText().length() >= 6 && confirmPassword.getText().length() >= 6  && email.getText().length() > 0);
            signupButton.setEnabled(isValid);
            if (isValid) {
                shimmerFrameLayout.startShimmerAnimation();
            } else {
                shimmerFrameLayout.stopShimmerAnimation();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
