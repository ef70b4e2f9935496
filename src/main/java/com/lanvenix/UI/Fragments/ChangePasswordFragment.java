/*
 * One screen changes either the password or the email, chosen by isChangePasswordMode, which must
 * be set before the view is created. onCreateView binds all six input fields, masks the four
 * password fields and shows only the block for the current mode. Tapping the change button checks
 * the connection, validates the visible fields and then runs update. update first logs in again
 * with the current user's name and the entered old password, and only on success calls
 * DataManager.updateUser. After a successful update a dialog is shown and the fragment removes
 * itself; the back button removes it without saving.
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

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.NavigationUtils;

public class ChangePasswordFragment extends BaseFragment {
    /**
     * Defaults to false, which is email mode, when the setter is never called.
     */
    private boolean isChangePasswordMode;

    private EditText newEmail;
    private EditText confirmNewEmail;


    /**
     * Holds the old password in email mode.
     */
    private EditText password;
    /**
     * Holds the old password in password mode.
     */
    private EditText currentPassword;

    private EditText newPassword;
    private EditText confirmNewPassword;

    public void setChangePasswordMode(boolean isChangePasswordMode) {
        this.isChangePasswordMode = isChangePasswordMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
        // No menu button and no navigation listener are set, so the user leaves this child screen
        // only through the back button or after a successful change.
        navigationView.setMenuButtonVisibility(View.GONE);
        navigationView.setColor(getMainActivity().getResources().getColor(R.color.action_bar_color));

        if (isChangePasswordMode) {
            navigationView.setTitle(getMainActivity().getString(R.string.fragment_change_password));
        }
        else {
            navigationView.setTitle(getMainActivity().getString(R.string.fragment_change_email));
        }

        newEmail = (EditText)rootView.findViewById(R.id.newEmail);
        confirmNewEmail = (EditText)rootView.findViewById(R.id.confirmNewEmail);

        password = (EditText)rootView.findViewById(R.id.password);
        currentPassword = (EditText)rootView.findViewById(R.id.currentPassword);

        newPassword = (EditText)rootView.findViewById(R.id.newPassword);
        confirmNewPassword = (EditText)rootView.findViewById(R.id.confirmNewPassword);

        // Each password field gets its own transformation instance so typed characters are masked.
        password.setTransformationMethod(new PasswordTransformationMethod());
        currentPassword.setTransformationMethod(new PasswordTransformationMethod());
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmNewPassword.setTransformationMethod(new PasswordTransformationMethod());

        LinearLayout passwordBlock = (LinearLayout)rootView.findViewById(R.id.password_block);
        LinearLayout emailBlock = (LinearLayout)rootView.findViewById(R.id.email_block);

        // Both blocks are inflated and bound in either mode and only their visibility differs, so
        // the hidden fields stay empty and are not validated.
        passwordBlock.setVisibility(isChangePasswordMode ? View.VISIBLE : View.GONE);
        emailBlock.setVisibility(isChangePasswordMode ? View.GONE : View.VISIBLE);

        Button changeButton = (Button)rootView.findViewById(R.id.button_change);
        changeButton.setOnClickListener(changeButtonListener);

        ImageButton backButton = (ImageButton)rootView.findViewById(R.id.button_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.hideChildFragment(getActivity(), ChangePasswordFragment.this);
            }
        });

        return rootView;
    }

    /**
     * This field is initialized when the fragment is constructed, before onCreateView attaches it
     * to the button.
     */
    View.OnClickListener changeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The connection is checked before validation, so with no connection no input errors
            // are shown.
            if(!checkAndShowConnectionAvailability()) {
                return;
            }

            if (validateInputs()) {
                if (isChangePasswordMode) {
                    changePassword();
                }
                else {
                    changeEmail();
                }
            }
        }
    };

    private void changeEmail() {
        // In email mode the typed password serves as the old password, the new email is sent and
        // the new password is null.
        update(password.getText().toString(), newEmail.getText().toString(), null, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                showAlertDialog("Success", "Email was changed successfully");
                // The success dialog is created from the activity before the fragment removes
                // itself.
                NavigationUtils.hideChildFragment(getActivity(), ChangePasswordFragment.this);
            }

            @Override
            public void onFail(Error error) {
                showErrorAlertDialog("Something went wrong. Please, try again.");
            }
        });
    }

    private void changePassword() {
        // The confirm field is sent as the new password; validateInputs has already required it to
        // equal the newPassword field.
        update(currentPassword.getText().toString(), null, confirmNewPassword.getText().toString(), new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                showAlertDialog("Success", "Password was changed successfully");
                NavigationUtils.hideChildFragment(getActivity(), ChangePasswordFragment.this);
            }

            @Override
            public void onFail(Error error) {
                showErrorAlertDialog("Something went wrong. Please, try again.");
            }
        });
    }

    /**
     * Checks the old password before changing anything: a login with the current user's name and
     * oldPassword must succeed, and only then does updateUser run with the caller's callback. If
     * the login fails, the callback is not called and this method shows its own error dialog, so
     * the caller's onFail covers only failures of updateUser.
     */
    private void update(String oldPassword, final String email, final String newPasswordValue, final CallBack<Boolean> callBack) {
            //check password
            DataManager.defaultManager().login(DataManager.defaultManager().getCurrentUser().getUserName(), oldPassword, new CallBack<IUser>() {
                @Override
                public void onSuccess(IUser result) {
                    // Exactly one of email and newPasswordValue is null, depending on the mode,
                    // and the caller's callback receives the update result.
                    DataManager.defaultManager().updateUser(email, newPasswordValue, callBack);
                }

                @Override
                public void onFail(Error error) {
                    showErrorAlertDialog("Incorrect current password!");
                }
            });
    }

    /**
     * Password mode: all three fields need at least 6 characters ("abc12" is rejected, "abc123"
     * passes), and the new and confirm values must match. Email mode: the password needs at least
     * 6 characters and the two emails must match and not be empty. Email format is not checked.
     */
    private boolean validateInputs() {
        if (isChangePasswordMode) {
            String currentPasswordValue = currentPassword.getText().toString();
            String newPasswordValue = newPassword.getText().toString();
            String newPasswordConfirmValue = confirmNewPassword.getText().toString();

            if (currentPasswordValue.length() < 6 || newPasswordValue.length() < 6|| newPasswordConfirmValue.length() < 6) {
                showErrorAlertDialog("Your password is too short. Your password should have at least 6 symbols");
                return false;
            }

            // compareTo returns 0 only for identical strings, so "abc123" and "Abc123" differ and
            // this check fails.
            if (newPasswordValue.compareTo(newPasswordConfirmValue) != 0) {
                showErrorAlertDialog("Password and Confirm Password should be equal.");
                return false;
            }
        }
        else {
            String newEmailValue = newEmail.getText().toString();
            String newEmailConfirmValue = confirmNewEmail.getText().toString();
            String passwordValue = password.getText().toString();

            if (passwordValue.length() < 6) {
                showErrorAlertDialog("Your password is too short. Your password should have at least 6 symbols");
                return false;
            }

            // An empty first email fails even when the confirm field is also empty.
            if (newEmailValue.isEmpty() || newEmailValue.compareTo(newEmailConfirmValue) != 0) {
                showErrorAlertDialog("Email and Confirm Email should be equal.");
                return false;
            }
        }

        return true;
    }
}
