/*
 * Wires a view so that a click plays a sound, hides the keyboard, and then launches the camera,
 * the gallery picker or the video recorder for the given fragment. The action constant is also
 * used as the request code, so the fragment's onActivityResult can tell the three results apart.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.lanvenix.R;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.Utils.KeyboardUtils;
import com.lanvenix.Utils.SoundUtils;

public class ToolbarActions {

    public static final int ACTION_IMAGE_CAPTURE = 0;

    public static final int ACTION_IMAGE_SELECT = 1;
    public static final int ACTION_VIDEO_CAPTURE = 2;

    public static void setToolbarAction(final BaseFragment fragment, View view, final int action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtils.playSound(fragment.getActivity(), R.raw.click);
                KeyboardUtils.hideKeyboard(fragment.getActivity());
                // Any value other than the three constants only plays the sound and hides the
                // keyboard.
                switch (action) {
                    case ACTION_IMAGE_CAPTURE:
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        fragment.startActivityForResult(takePicture, action);
                        break;
                    case ACTION_IMAGE_SELECT:
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        fragment.startActivityForResult(pickPhoto, ACTION_IMAGE_SELECT);
                        break;
                    case ACTION_VIDEO_CAPTURE:
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // The duration limit is in seconds, so recordings stop at 8 seconds. A
                        // video quality of 1 requests high quality.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 8);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        // The size limit is in bytes, as a long: 1024 * 1024 * 10 = 10,485,760
                        // bytes, or 10 MiB.
                        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 10L);
                        fragment.startActivityForResult(intent, action);
                        break;
                }
            }
        });
    }
}
