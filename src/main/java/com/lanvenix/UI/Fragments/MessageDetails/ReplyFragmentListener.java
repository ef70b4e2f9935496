/*
 * Callbacks through which the reply editors report text, image, sticker and video changes, ask for
 * the reply to be sent, switch edit mode on or off, and get focus and swipe-to-close listeners.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvenix.Logic.Services.Interface.IMessageType;
import com.lanvenix.Utils.OnSwipeTouchListener;

public interface ReplyFragmentListener {
    void messageTextWasChanged(String text);

    void messageImageWasChanged(Bitmap bitmap, IMessageType messageType);

    void stickerWasSelected(String stickerName, Bitmap stickerImage);

    void messageVideoWasChanged(byte[] videoData, Bitmap videoPreview);

    void sendMessage();

    void enableEditMode();

    void disableEditMode();

    View.OnFocusChangeListener onFocusChangedListener();

    OnSwipeTouchListener onCloseFragmentListener();
}
