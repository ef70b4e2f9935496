/*
 * Shows one feed item's latest message between the current user and a friend, and lets the user
 * reply with text, a photo, a video, a drawing or a sticker. setItems must run before
 * onCreateView, because view setup, the first setMessageInfo call and the reply object all read
 * feedItem(). Every reply path reports through one ReplyFragmentListener that fills the shared
 * currentReply; this includes the draw and sticker fragments that the page opens as modals.
 * sendMessage writes the reply into the item's message, sends it through DataManager, redraws the
 * page and clears the reply. setMessageInfo picks the names, avatars, day or night text styling
 * and play button from the message's fields.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Entities.FeedItem;
import com.lanvenix.Logic.Listeners.UpdateDataListener;
import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IMessageType;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Logic.Services.Parse.Message;
import com.lanvenix.Logic.Services.Parse.MessageReply;
import com.lanvenix.Logic.Services.Parse.MessageType;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.Utils.AnimationUtils;
import com.lanvenix.Utils.DateUtils;
import com.lanvenix.Utils.KeyboardUtils;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.NavigationUtils;
import com.lanvenix.Utils.OnSwipeTouchListener;
import com.lanvenix.Utils.SoundUtils;

import java.util.List;

public class MessageFragment extends BaseFragment {

    private ImageButton stickersButton;
    private ImageButton takeImageButton;
    private ImageButton takeVideoButton;
    private ImageButton selectImageButton;
    private ImageButton drawButton;
    private TextReplyFragment textReplyFragment;
    private StickerAlbumsFragment stickerAlbumsFragment;
    private DrawReplyFragment drawReplyFragment;
    private RelativeLayout contentLayout;
    private List<FeedItem> feedItems;
    private int index;
    private ImageView friendImageView;
    private ImageView messageImageView;
    private TextView messageTextView;
    private TextView friendTextView;
    private TextView timeTextView;
    private TextView pssstTextView;
    /**
     * Reply from the current user to the item's user. Each listener callback adds to it, and it is
     * cleared only after a successful send, so a failed send keeps its content.
     */
    private MessageReply currentReply;
    private FrameLayout pssstContainer;
    private ImageButton pssstButton;
    private ImageView userImageView;
    private RelativeLayout toolbarLayout;
    private RelativeLayout userNameLayout;
    private ImageButton playButton;
    private TextView seenTextView;
    private RelativeLayout pssstMainContainer;
    /**
     * Kept so that onDestroyView can unregister the same instance that initiateListeners added.
     */
    private UpdateDataListener updateDataListener;

    /**
     * Reads feedItems at index on every call, so setItems must have run first.
     */
    public FeedItem feedItem() {
        return feedItems.get(index);
    }

    public MessageFragment() {

    }

    public void setItems(List<FeedItem> feedItems, int index) {
        this.feedItems = feedItems;
        this.index = index;

        // The reply is rebuilt only when setItems runs again, not on each onCreateView.
        this.currentReply = new MessageReply(DataManager.defaultManager().getCurrentUser(), feedItem().getUser());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        initiateViews(rootView);
        initiateListeners();
        setMessageInfo(feedItem().getMessage());
        // The modal fragments are created after initiateListeners. The draw and sticker click
        // handlers read these fields only when tapped, so they see the instances made here.
        drawReplyFragment = new DrawReplyFragment();
        drawReplyFragment.setListener(replyFragmentListener);
        stickerAlbumsFragment = new StickerAlbumsFragment();
        stickerAlbumsFragment.setListener(replyFragmentListener);
        // Closing the sticker picker only hides its modal; the reply is left unchanged.
        stickerAlbumsFragment.setOnCloseFragmentListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.hideModalFragment(getActivity(), stickerAlbumsFragment);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView registers a fresh listener, so removing it here keeps DataManager from
        // holding one per view creation.
        DataManager.defaultManager().removeUpdateDataListener(updateDataListener);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page drops edit mode. This can run before onCreateView, which is why
        // disableEditMode checks its views for null.
        if (!isVisibleToUser) {
            replyFragmentListener.disableEditMode();
        }
    }

    /**
     * A single listener is shared by the text reply view and the draw and sticker fragments, so
     * all of them write into currentReply.
     */
    private ReplyFragmentListener replyFragmentListener = new ReplyFragmentListener() {

        @Override
        public void messageTextWasChanged(String text) {
            currentReply.setText(text);
        }

        @Override
        public void messageImageWasChanged(Bitmap bitmap, IMessageType messageType) {
            // A photo or drawing is stored with its type and shown behind the text reply; nothing
            // is sent here.
            currentReply.setImageBitmap(bitmap);
            currentReply.setType(messageType);
            textReplyFragment.setBackgroundImage(currentReply.getImageBitmap());
            Handler handler = new Handler();

            // Edit mode opens 100 ms later on this thread's looper. When DrawReplyFragment calls
            // sendMessage right after this, sending therefore starts before edit mode reopens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replyFragmentListener.enableEditMode();
                }
            }, 100);
        }

        @Override
        public void stickerWasSelected(String stickerName, Bitmap stickerImage) {
            currentReply.setStickerName(stickerName);
            currentReply.setType(new MessageType(MessageType.Sticker));
            // A sticker is sent as soon as it is picked: it is previewed, the picker is closed,
            // then sendMessage runs.
            textReplyFragment.setBackgroundImage(stickerImage);
            NavigationUtils.hideModalFragment(getActivity(), stickerAlbumsFragment);
            sendMessage();
        }

        @Override
        public void messageVideoWasChanged(byte[] videoData, Bitmap videoPreview) {
            currentReply.setVideoData(videoData);
            currentReply.setVideoPreview(videoPreview);
            // Unlike photos, video replies skip edit mode and are sent at once.
            currentReply.setType(new MessageType(MessageType.Video));
            sendMessage();
        }

        @Override
        public void sendMessage() {
            IMessage message = feedItem().getMessage();

            // An item without a message gets a new Message, which is filled and sent but is not
            // put back into the feed item here.
            if (message == null) {
                message = new Message();
            }

            KeyboardUtils.hideKeyboard(getActivity());
            showLoadingView("Sharing your reply ...");

            final IMessage finalMessage = message;

            // The two steps run in order: updateMessage copies the reply into the message, and
            // only on success is the message sent. A failure at either step shows the error and
            // leaves currentReply intact.
            message.updateMessage(currentReply, new CallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    DataManager.defaultManager().sendMessage(finalMessage, new CallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {


                            // Views are updated only while the page is resumed.
                            if (isResumed()) {

                                // setMessageInfo clears messageImageView and may start loading the
                                // stored link. The reply's own bitmap, or else its video preview,
                                // is then shown straight away with night text styling over it.
                                setMessageInfo(finalMessage);
                                Bitmap replyImage = null;
                                if (currentReply.getImageBitmap() != null) {
                                    replyImage = currentReply.getImageBitmap();
                                } else {
                                    replyImage = currentReply.getVideoPreview();
                                }


                                if (replyImage != null) {
                                    messageImageView.setImageBitmap(replyImage);
                                    setNightModeForAllComponents();
                                }
                                // Edit mode is left only after a successful send, and only on a
                                // resumed page.
                                disableEditMode();


                                SoundUtils.playSound(getActivity(), R.raw.send_message);
                            }
                            // The reply is reset only after its image has been put on screen, and
                            // also when the page has left the foreground, so no later reply
                            // carries its media.
                            currentReply.clear();
                            textReplyFragment.setBackgroundImage(null);
                            hideLoadingView();
                        }

                        @Override
                        public void onFail(com.lanvenix.Logic.Entities.Error error) {
                            showErrorAlertDialog(error.getDescription());
                        }
                    });
                }

                @Override
                public void onFail(com.lanvenix.Logic.Entities.Error error) {
                    showErrorAlertDialog(error.getDescription());
                }
            });
        }

        @Override
        public void enableEditMode() {
            // Opening edit mode hides the pssst button and shows the text reply.
            pssstContainer.setVisibility(View.GONE);
            textReplyFragment.show();
        }

        @Override
        public void disableEditMode() {
            // Each view and fragment is checked for null because this runs from
            // setUserVisibleHint, which can fire before the views or modals exist.
            KeyboardUtils.hideKeyboard(getActivity());
            if (textReplyFragment != null) {
                textReplyFragment.hide();
            }
            if (pssstContainer != null) {
                pssstContainer.setVisibility(View.VISIBLE);
            }
            if (drawReplyFragment != null) {
                NavigationUtils.hideModalFragment(getActivity(), drawReplyFragment);
            }
        }

        @Override
        public View.OnFocusChangeListener onFocusChangedListener() {
            return new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus shows the keyboard; losing focus does nothing here.
                    if (hasFocus) {
                        KeyboardUtils.showKeyboard(getActivity());
                    }
                }
            };
        }

        @Override
        public OnSwipeTouchListener onCloseFragmentListener() {
            return new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeDown() {
                    // Swipe down leaves edit mode before the activity finishes. The swipe on the
                    // content layout finishes at once instead.
                    disableEditMode();
                    getActivity().finish();
                }
            };
        }
    };

    /**
     * Fills the page for the given message. If message is null, only the avatars, names and play
     * button are set, and the message text, image and time keep what they had.
     */
    private void setMessageInfo(IMessage message) {

        IUser currentUser = DataManager.defaultManager().getCurrentUser();

        // On the user's own messages the slots are swapped, as animateUserIcons leaves them.
        MediaUtils.loadUserImage(getActivity(), (isYourMessage() ? feedItem().getUser() : currentUser).getImageUrl(), userImageView);
        MediaUtils.loadUserImage(getActivity(), (isYourMessage() ? currentUser : feedItem().getUser()).getImageUrl(), friendImageView);
        // The pssst label always names the friend, whoever sent the message.
        pssstTextView.setText(feedItem().getUser().getUserName());


        // The user's own messages label the sender "You" in red; other messages show the friend's
        // name in green.
        if (isYourMessage()) {
            friendTextView.setText("You");
            friendTextView.setTextColor(getResources().getColor(R.color.app_red_color));
        } else {
            friendTextView.setText(feedItem().getUser().getUserName());
            friendTextView.setTextColor(getResources().getColor(R.color.app_green_color));
        }

        // Hidden first and shown again below only when the message has a video URL, so a null
        // message leaves it hidden.
        playButton.setVisibility(View.GONE);

        if (message != null) {

            // Text and image are reset before refilling, so nothing from the previous message
            // stays.
            messageTextView.setText("");
            messageImageView.setImageBitmap(null);
            timeTextView.setText("replied " + DateUtils.dateStringIdentifier(message.getDateCreation()));
            // The seen label appears only on the user's own message, and only once it is no longer
            // unread.
            seenTextView.setVisibility(isYourMessage() && !message.isUnread() ? View.VISIBLE : View.GONE);

            // A null text leaves the view empty but keeps its current visibility.
            if (message.getText() != null) {
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(message.getText());
            }

            // The image URL wins over the video preview URL. For example, a video reply with only
            // a preview URL still gets an image and the night styling.
            String link = message.getImageUrl() != null ? message.getImageUrl() : message.getVideoPreviewUrl();

            if (link != null) {

                // Night styling puts white text with a shadow over the image. Without an image,
                // the message text turns black and the labels lose any shadow.
                setNightModeForAllComponents();

                messageImageView.setVisibility(View.VISIBLE);
                MediaUtils.loadImage(getActivity(), link, messageImageView);
            } else {
                setDayMode(messageTextView);
                // The labels keep their own colours; only a shadow left by an image goes.
                friendTextView.setShadowLayer(0, 0.0f, 0.0f, Color.BLACK);
                timeTextView.setShadowLayer(0, 0.0f, 0.0f, Color.BLACK);
                timeTextView.setTextColor(getResources().getColor(R.color.gray_text_color));
            }

            // A set videoUrl makes the play button visible even when there is no preview link.
            playButton.setVisibility(message.getVideoUrl() == null ? View.GONE : View.VISIBLE);


            // Sticker images load asynchronously and replace whatever messageImageView shows. Only
            // stickers that DataManager reports as coloured switch the text to night styling.
            if (message.getStickerName() != null) {
                DataManager.defaultManager().getStickerImage(getActivity(), message.getStickerName(), new CallBack<BitmapDrawable>() {
                    @Override
                    public void onSuccess(BitmapDrawable stickerImage) {

                        if (DataManager.defaultManager().isStickerColored(message.getStickerName())) {
                            setNightModeForAllComponents();
                        }

                        messageImageView.setImageDrawable(stickerImage);
                    }
                });
            }
        }
    }

    /**
     * The seen and pssst labels are not part of night styling.
     */
    private void setNightModeForAllComponents() {
        setNightMode(messageTextView);
        setNightMode(friendTextView);
        setNightMode(timeTextView);
    }

    private void initiateListeners() {

        ToolbarActions.setToolbarAction(this, takeImageButton, ToolbarActions.ACTION_IMAGE_CAPTURE);
        ToolbarActions.setToolbarAction(this, selectImageButton, ToolbarActions.ACTION_IMAGE_SELECT);
        ToolbarActions.setToolbarAction(this, takeVideoButton, ToolbarActions.ACTION_VIDEO_CAPTURE);

        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoundUtils.playSound(getActivity(), R.raw.click);
                // The draw screen opens as a modal in container_view, and its send and cancel
                // actions come back through replyFragmentListener.
                NavigationUtils.showModalFragment(getActivity(), drawReplyFragment, R.id.container_view);
            }
        });

        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoundUtils.playSound(getActivity(), R.raw.click);
                NavigationUtils.showModalFragment(getActivity(), stickerAlbumsFragment, R.id.container_view);
            }
        });

        // A tap on the content opens edit mode. A downward swipe closes the activity directly,
        // without leaving edit mode first.
        contentLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onClick() {
                replyFragmentListener.enableEditMode();
            }

            @Override
            public void onSwipeDown() {
                getActivity().finish();
            }
        });

        pssstContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The friend is notified through DataManager, and the banner stays up for 2000 ms
                // before it is hidden.
                DataManager.defaultManager().pssstFriend(feedItem().getUser());
                SoundUtils.playSound(getActivity(), R.raw.pssst);

                AnimationUtils.showLayout(pssstMainContainer, true);
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AnimationUtils.showLayout(pssstMainContainer, false);
                    }
                }, 2000);

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the video URL from the item's message at tap time. The button is visible
                // only when setMessageInfo found a video URL.
                Intent intent = MediaUtils.playVideoIntent(feedItem().getMessage().getVideoUrl());
                startActivity(intent);
            }
        });

        // The handler does nothing; the stored instance is what onDestroyView removes.
        DataManager.defaultManager().addUpdateDataListener(updateDataListener = new UpdateDataListener() {
            @Override
            public void dataUpdateNotification() {

            }
        });

    }

    private void initiateViews(View contentView) {
        userNameLayout = (RelativeLayout) contentView.findViewById(R.id.layout_username);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.layout_content);
        toolbarLayout = (RelativeLayout) contentView.findViewById(R.id.layout_toolbar);
        pssstContainer = (FrameLayout) contentView.findViewById(R.id.pssst_container);
        pssstMainContainer = (RelativeLayout) contentView.findViewById(R.id.psst_main_layout);
        stickersButton = (ImageButton) contentView.findViewById(R.id.button_sticker);
        takeImageButton = (ImageButton) contentView.findViewById(R.id.button_camera);
        selectImageButton = (ImageButton) contentView.findViewById(R.id.button_gallery);
        takeVideoButton = (ImageButton) contentView.findViewById(R.id.button_video);
        drawButton = (ImageButton) contentView.findViewById(R.id.button_draw);
        pssstButton = (ImageButton) contentView.findViewById(R.id.button_pssst);
        friendTextView = (TextView) contentView.findViewById(R.id.friendTextView);
        timeTextView = (TextView) contentView.findViewById(R.id.timeTextView);
        pssstTextView = (TextView) contentView.findViewById(R.id.namePssstTextView);
        friendImageView = (ImageView) contentView.findViewById(R.id.friendImageView);
        userImageView = (ImageView) contentView.findViewById(R.id.userImageView);
        messageTextView = (TextView) contentView.findViewById(R.id.messageTextView);
        messageImageView = (ImageView) contentView.findViewById(R.id.messageImageView);
        seenTextView = (TextView) contentView.findViewById(R.id.label_seen);
        playButton = (ImageButton) contentView.findViewById(R.id.playButton);
        // The text reply is found in the layout like the other views. Its listener and friend name
        // are set as soon as it is looked up.
        textReplyFragment = (TextReplyFragment) contentView.findViewById(R.id.textReplyFragment);
        textReplyFragment.setListener(replyFragmentListener);
        textReplyFragment.setFriendName(feedItem().getUser().getUserName());

        // Animations start only after every view is looked up, so the avatar swap at the end of
        // the animation uses views that are already set.
        animateUserIcons();
        animatePssstButton();
    }

    private void animatePssstButton() {
        AnimationUtils.animateView(getActivity(), pssstButton, -60, 0, null);
    }

    private void animateUserIcons() {
        // On the user's own messages, the avatars are swapped once the animation ends: the friend
        // slot shows the current user and the user slot shows the friend, as setMessageInfo loads
        // them.
        AnimationUtils.animateView(getActivity(), userImageView, 40, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For other people's messages, the avatars loaded by setMessageInfo stay as they
                // are.
                if (isYourMessage()) {
                    MediaUtils.loadUserImage(getActivity(), DataManager.defaultManager().getCurrentUser().getImageUrl(), friendImageView);
                    MediaUtils.loadUserImage(getActivity(), feedItem().getUser().getImageUrl(), userImageView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setDayMode(TextView textView) {
        // A shadow radius of 0 removes any shadow left by night styling.
        textView.setShadowLayer(0, 0.0f, 0.0f, Color.BLACK);
        textView.setTextColor(Color.BLACK);
    }

    private void setNightMode(TextView textView) {
        // Used wherever an image or coloured sticker sits behind the text.
        textView.setShadowLayer(1, 1.0f, 1.0f, Color.BLACK);
        textView.setTextColor(Color.WHITE);

    }

    /**
     * Returns false when there is no feed item or no message, so an empty conversation counts as
     * not the user's own.
     */
    private boolean isYourMessage() {

        if (feedItem() == null)
            return false;

        IMessage message = feedItem().getMessage();

        if (message == null)
            return false;

        // Object IDs are compared ignoring case; for example, "Ab12" and "ab12" match.
        return DataManager.defaultManager().getCurrentUser().getObjectId().equalsIgnoreCase(message.getSender().getObjectId());
    }

    @Override
    protected void processBitmap(Bitmap bitmap) {
        // A photo is tagged Photo and opens edit mode rather than being sent.
        replyFragmentListener.messageImageWasChanged(bitmap, new MessageType(MessageType.Photo));
    }

    @Override
    protected void processVideo(byte[] videoData, Bitmap videoPreview) {
        // A video goes straight to the listener, which sends it at once.
        replyFragmentListener.messageVideoWasChanged(videoData, videoPreview);
    }
}
