/*
 * Composes a post of text plus an optional photo or video, shown in a modal under the current
 * user's name and avatar. Images arrive through processBitmap and videos through processVideo.
 * Both go to setBackground, which paints the layout with the bitmap and switches the text to
 * light-on-image styling. onCreateView also fetches the user's existing post asynchronously. Send
 * fills that post, or a new one if none has arrived, through IPost.update, then hands it to
 * DataManager.sendPost before closing the modal.
 */
package com.lanvenix.UI.Fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IPost;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Logic.Services.Parse.Post;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.MessageDetails.ToolbarActions;
import com.lanvenix.Utils.KeyboardUtils;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.NavigationUtils;
import com.lanvenix.Utils.SoundUtils;

public class WritePostFragment extends BaseFragment {

    private Button sendButton;
    private ImageButton cancelButton;
    private EditText editText;
    private ImageButton takeImageButton;
    private ImageButton selectImageButton;
    private ImageButton takeVideoButton;
    /**
     * Image for the post, or a video's preview frame. A non-null value drives both the layout
     * background and the light text styling.
     */
    private Bitmap bitmap;
    /**
     * Recorded video bytes; set only by processVideo and cleared when a photo arrives.
     */
    private byte[] videoData;
    private RelativeLayout layout;
    private TextView userNameTextView;
    private TextView descriptionTextView;
    private ImageView userImageView;

    /**
     * Filled asynchronously by getUserPost and may still be null when send is pressed, a case
     * getPost covers.
     */
    private IPost post;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_write_post, container, false);

        initiateViews(rootView);
        initiateListeners();
        // The fetched post is stored and the text styling refreshed; the layout background is not
        // changed here.
        DataManager.defaultManager().getUserPost(new CallBack<IPost>() {
            @Override
            public void onSuccess(IPost post) {
                WritePostFragment.this.post = post;
                setComponentsMode();
            }
        });
        return rootView;
    }

    public IPost getPost() {
        // Creates a Post when none has been fetched, so the send path always has a post to update;
        // later calls return the same instance.
        if (post == null) {
            post = new Post();
        }
        return post;
    }

    /**
     * Both steps read the bitmap field, so it is stored first. The layout is painted only once
     * initiateViews has assigned it.
     */
    public void setBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
        setLayoutBackground();
        setComponentsMode();
    }

    private void initiateListeners() {
        ToolbarActions.setToolbarAction(this, takeImageButton, ToolbarActions.ACTION_IMAGE_CAPTURE);
        ToolbarActions.setToolbarAction(this, selectImageButton, ToolbarActions.ACTION_IMAGE_SELECT);
        ToolbarActions.setToolbarAction(this, takeVideoButton, ToolbarActions.ACTION_VIDEO_CAPTURE);

        editText.setFocusable(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndShowConnectionAvailability()) {
                    // This local shadows the field and is captured by the nested send callback.
                    final IPost post = getPost();
                    final String description = editText.getText().toString();
                    KeyboardUtils.hideKeyboard(getActivity());
                    showLoadingView("Sharing your post ...");
                    // A post needs either text or an image
                    if (!(TextUtils.isEmpty(description) && bitmap == null)) {
                        // update receives the current user, the text and both media fields. Only
                        // after it succeeds is the post sent; then the sound plays, the modal
                        // closes and the loading view hides.
                        post.update(DataManager.defaultManager().getCurrentUser(), description, bitmap, videoData, new CallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                DataManager.defaultManager().sendPost(post, new CallBack<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean saved) {
                                        SoundUtils.playSound(getActivity(), R.raw.send_post);
                                        NavigationUtils.hideModalFragment(getActivity(), WritePostFragment.this);
                                        hideLoadingView();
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
                        // With no text and no image, the loading view is hidden again and the
                        // modal stays open.
                        hideLoadingView();
                    }

                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                NavigationUtils.hideModalFragment(getActivity(), WritePostFragment.this);
            }
        });
    }

    private void initiateViews(View rootView) {
        layout = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        editText = (EditText) rootView.findViewById(R.id.edit_text);
        cancelButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
        sendButton = (Button) rootView.findViewById(R.id.button_send);
        userNameTextView = (TextView) rootView.findViewById(R.id.userNameTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        userImageView = (ImageView) rootView.findViewById(R.id.userImageView);

        takeImageButton = (ImageButton) rootView.findViewById(R.id.button_camera);
        selectImageButton = (ImageButton) rootView.findViewById(R.id.button_gallery);
        takeVideoButton = (ImageButton) rootView.findViewById(R.id.button_video);
        IUser user = DataManager.defaultManager().getCurrentUser();
        // The current user supplies the name and avatar in the header, so DataManager must already
        // hold one when the view is built.
        userNameTextView.setText(user.getUserName());
        MediaUtils.loadUserImage(getActivity(), user.getImageUrl(), userImageView);
    }

    /**
     * Without a bitmap the background falls back to plain white, so removing the image also
     * removes the picture behind the text.
     */
    private void setLayoutBackground() {
        if (layout != null) {
            if (bitmap != null) {
                layout.setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                layout.setBackground(new ColorDrawable(Color.WHITE));
            }
        }
    }

    @Override
    protected void processBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A photo replaces a video recorded before it.
        this.videoData = null;
        setBackground(bitmap);
    }

    @Override
    protected void processVideo(byte[] videoData, Bitmap videoPreview) {
        this.videoData = videoData;
        // The preview frame becomes the bitmap, so a video-only post passes the send check and
        // gets the image background.
        this.bitmap = videoPreview;
        setBackground(bitmap);
    }


    // Light text with shadow over an image background, dark text otherwise
    private void setComponentsMode() {
        if (bitmap != null) {
            setNightMode(editText);
            setNightMode(userNameTextView);
            setNightMode(descriptionTextView);
        } else {
            setDayMode(editText);
            setDayMode(userNameTextView);
            setDayMode(descriptionTextView);

        }
    }

    private void setDayMode(TextView textView) {
        // A zero shadow radius removes the shadow layer, leaving plain black text for the white
        // background.
        textView.setShadowLayer(0, 0, 0, Color.BLACK);
        textView.setTextColor(Color.BLACK);
    }

    private void setNightMode(TextView textView) {
        // A black shadow with radius 1 and offset 1,1 keeps white text readable over a photo.
        textView.setShadowLayer(1, 1, 1, Color.BLACK);
        textView.setTextColor(Color.WHITE);
    }
}
