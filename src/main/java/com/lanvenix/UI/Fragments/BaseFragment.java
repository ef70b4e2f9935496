/*
 * Provides the common plumbing that the app's fragments extend: a full-window loading overlay,
 * alert dialogs, a connection check, access to MainActivity and dispatch of camera and gallery
 * results. The overlay is created in onAttach and is added to or removed from the activity's decor
 * view. isLoading tracks whether the overlay is attached, so it is never added twice.
 * onActivityResult turns image and video results into calls to processBitmap and processVideo,
 * which do nothing here and can be overridden by subclasses.
 */
package com.lanvenix.UI.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.lanvenix.UI.Activities.MainActivity;
import com.lanvenix.UI.Fragments.MessageDetails.ToolbarActions;
import com.lanvenix.UI.Views.LoadingView;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.AnimationUtils;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.NetworkUtils;

public class BaseFragment extends Fragment {
    public interface BaseFragmentListener {
        void menuButtonWasClicked();
    }

    /**
     * Subclasses fill navigationView in onCreateView. navigationViewListener must be set through
     * setNavigationViewListener before that, because subclasses pass it to the bar while creating
     * the view.
     */
    protected NavigationView navigationView;
    protected NavigationView.NavigationViewListener navigationViewListener;
    protected LoadingView loadingView;
    /**
     * True while loadingView is attached to the decor view.
     */
    protected boolean isLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The overlay is created on each attach, so showLoadingView and setLoadingViewProgress
        // need the fragment to be attached first; before that, loadingView is null.
        loadingView = new LoadingView(getActivity());
    }

    public void setNavigationViewListener (NavigationView.NavigationViewListener navigationViewListener){
        this.navigationViewListener = navigationViewListener;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected void showLoadingView(String text, int progress) {
            // The text is set on every call, even when the overlay is already showing, so repeated
            // calls only relabel it.
            loadingView.setText(text);
        // Adding a view that already has a parent throws IllegalStateException; this flag stops a
        // second show from adding the overlay again.
        if (!isLoading){
            ((ViewGroup)getActivity().getWindow().getDecorView()).addView(loadingView);
            isLoading = true;
            AnimationUtils.showLayout(loadingView, true);
        }
    }

    protected void showLoadingView(String text) {
        // Delegates with a progress of 0.
        showLoadingView(text, 0);
    }

    protected void hideLoadingView() {
        // Hiding is skipped when the fragment is no longer attached. isLoading then stays true and
        // the overlay stays, so a later show only updates its text.
        if (isAdded()  && loadingView != null) {
            ((ViewGroup)getActivity().getWindow().getDecorView()).removeView(loadingView);
            AnimationUtils.showLayout(loadingView, false);
            isLoading = false;
        }
    }

    protected void setLoadingViewProgress(int progress) {
        loadingView.setProgress(progress);
    }

    /**
     * Returns NetworkUtils' result for the host activity; callers stop their action when it is
     * false.
     */
    public boolean checkAndShowConnectionAvailability(){
        return NetworkUtils.checkAndShowConnectionAvailability(getActivity());
    }

    public void showErrorAlertDialog(String text) {
        // Uses a fixed title and a single OK button.
        showAlertDialog("Oh my ...", text);
    }

    public void showAlertDialog(String header, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so the back key and taps outside it do not close it. The
        // OK button's empty listener still closes it, because AlertDialog buttons dismiss the
        // dialog.
        builder.setTitle(header).
                setMessage(text).
                setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showConfirmAlertDialog(String header, String text, String confirmButtonTitle, DialogInterface.OnClickListener confirmListener) {
        // Two-button form with a fixed "Cancel" button whose listener is null, so Cancel only
        // dismisses the dialog.
        showAlertDialog(header, text, confirmButtonTitle, confirmListener, "Cancel", null);
    }

    public void showAlertDialog(String header,
                                String text,
                                String confirmButtonTitle,
                                DialogInterface.OnClickListener confirmListener,
                                String cancelButtonTitle,
                                DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(header).
                setMessage(text).
                setCancelable(false)
                .setPositiveButton(confirmButtonTitle, confirmListener)
                .setNegativeButton(cancelButtonTitle, cancelListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are ToolbarActions constants. A result other than RESULT_OK, or an unknown
        // code, is ignored.
        switch (requestCode){
            case ToolbarActions.ACTION_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // For both capture and selection, MediaUtils turns the result intent into a
                    // Bitmap that is handed to processBitmap.
                    Bitmap photo = MediaUtils.getImageBitmap(getActivity(), data);

                    processBitmap(photo);
                }

                break;

            case ToolbarActions.ACTION_IMAGE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    processBitmap(MediaUtils.getImageBitmap(getActivity(), data));
                }
                break;
            case ToolbarActions.ACTION_VIDEO_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // A video result delivers its raw bytes and a preview bitmap together in one
                    // processVideo call.
                    byte[] videoData = MediaUtils.getVideoData(getActivity(), data);
                    processVideo(videoData, MediaUtils.getVideoPreviewBitmap(getActivity(), data));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty here; subclasses override these hooks to receive captured or selected media.
     */
    protected void processBitmap(Bitmap bitmap) {
    }

    protected void processVideo(byte[] videoData, Bitmap videoPreview) {
    }
}
