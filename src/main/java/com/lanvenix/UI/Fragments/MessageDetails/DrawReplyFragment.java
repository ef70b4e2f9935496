/*
 * Lets the user draw a reply over a plain or picture background and hands the result to a
 * ReplyFragmentListener. onCreateView looks up the views, then wires the buttons, then paints the
 * colour swatches, and that order matters because the wiring and the painting both use the fields
 * set by the lookup. Tapping a swatch or the eraser changes the ink colour and stroke width on
 * drawView and dims every other tool. A picture passed to processBitmap becomes the background of
 * drawLayout. Send takes a snapshot of drawLayout as a bitmap, tags it by whether a picture is
 * behind the drawing, and asks the listener to store it and send.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanvenix.Logic.Services.Parse.MessageType;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.UI.Views.CircleView;
import com.lanvenix.UI.Views.DrawView;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.SoundUtils;

public class DrawReplyFragment extends BaseFragment {

    private CircleView whiteButton;
    private CircleView greenButton;
    private CircleView blackButton;
    private CircleView redButton;
    private CircleView orangeButton;
    private ImageButton eraseButton;
    private ImageButton takeImageButton;
    private ImageButton selectImageButton;
    private ImageButton clearButton;
    private ImageButton cancelButton;
    private Button sendButton;
    private DrawView drawView;
    private RelativeLayout drawLayout;
    private CircleView blueButton;
    /**
     * Receives text, image, send and cancel events. setListener must be called before cancel or
     * send is tapped, because both handlers call it without a check.
     */
    private ReplyFragmentListener listener;

    public void setListener(ReplyFragmentListener listener) {
        this.listener = listener;
    }

    public DrawReplyFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_draw, container, false);
        initViews(rootView);
        initListeners();
        setupColors();

        return rootView;
    }

    private void initListeners() {

        ToolbarActions.setToolbarAction(this, takeImageButton, ToolbarActions.ACTION_IMAGE_CAPTURE);
        ToolbarActions.setToolbarAction(this, selectImageButton, ToolbarActions.ACTION_IMAGE_SELECT);

        eraseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The eraser paints white rather than removing strokes. activateButton sets the
                // width to 10, so setWidth(50) must come after it for the eraser to keep its wider
                // stroke.
                resetButtons();
                activateButton(view);
                SoundUtils.playSound(getActivity(), R.raw.shit);
                drawView.setColor(Color.WHITE);
                drawView.setWidth(50);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundUtils.playSound(getActivity(), R.raw.shit);
                // Only drawView is cleared here; this handler does not touch drawLayout's
                // background.
                drawView.clear();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel leaves edit mode through the listener. In MessageFragment, that also
                // hides this fragment's modal.
                listener.disableEditMode();
            }
        });

        // One handler serves all six swatches. It reads the colour from the tapped CircleView, so
        // each swatch only needs its fill set in setupColors.
        View.OnClickListener colorButtonOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                resetButtons();
                activateColorButton(view);
            }
        };

        whiteButton.setOnClickListener(colorButtonOnClickListener);
        blackButton.setOnClickListener(colorButtonOnClickListener);
        blueButton.setOnClickListener(colorButtonOnClickListener);
        greenButton.setOnClickListener(colorButtonOnClickListener);
        orangeButton.setOnClickListener(colorButtonOnClickListener);
        redButton.setOnClickListener(colorButtonOnClickListener);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text is cleared first, so a drawing reply carries no typed text.
                listener.messageTextWasChanged(null);
                MessageType messageType = new MessageType(MessageType.DrawWithFile);
                // A background with alpha 0 means no picture is behind the drawing. A
                // BitmapDrawable set by processBitmap starts with alpha 255, so after a photo the
                // type stays DrawWithFile.
                if (drawLayout.getBackground().getAlpha() == 0) {
                    messageType = new MessageType(MessageType.DrawWithoutFile);
                }
                // The image and its type are stored before sendMessage, which reads them from the
                // shared reply.
                listener.messageImageWasChanged(MediaUtils.getBitmapFromView(drawLayout), messageType);
                listener.sendMessage();

            }
        });

    }

    /**
     * Dims every swatch and the eraser to 0.7 so the caller can raise the chosen one to full
     * opacity. The clear, cancel, camera and gallery buttons are left as they are.
     */
    private void resetButtons() {

        whiteButton.setAlpha(0.7f);
        greenButton.setAlpha(0.7f);
        blackButton.setAlpha(0.7f);
        blueButton.setAlpha(0.7f);
        redButton.setAlpha(0.7f);
        orangeButton.setAlpha(0.7f);
        eraseButton.setAlpha(0.7f);

    }

    /**
     * Selecting any tool resets the stroke width to 10, so switching from the eraser back to a
     * colour drops its width of 50.
     */
    private void activateButton(View button) {
        button.setAlpha(1f);
        drawView.setWidth(10);
    }

    private void activateColorButton(View button) {
        activateButton(button);

        // Only CircleView swatches reach this method. The eraser is an ImageButton and goes
        // through activateButton alone.
        CircleView circleButton = (CircleView) button;
        drawView.setColor(circleButton.getColor());
    }

    private void initViews(View contentView) {

        drawLayout = (RelativeLayout) contentView.findViewById(R.id.layout_draw);
        drawView = (DrawView) contentView.findViewById(R.id.draw_view);

        cancelButton = (ImageButton) contentView.findViewById(R.id.button_cancel);

        whiteButton = (CircleView) contentView.findViewById(R.id.button_white);
        blackButton = (CircleView) contentView.findViewById(R.id.button_black);
        greenButton = (CircleView) contentView.findViewById(R.id.button_green);
        blueButton = (CircleView) contentView.findViewById(R.id.button_blue);
        orangeButton = (CircleView) contentView.findViewById(R.id.button_orange);
        redButton = (CircleView) contentView.findViewById(R.id.button_red);

        takeImageButton = (ImageButton) contentView.findViewById(R.id.button_camera);
        selectImageButton = (ImageButton) contentView.findViewById(R.id.button_gallery);
        eraseButton = (ImageButton) contentView.findViewById(R.id.button_erase);
        clearButton = (ImageButton) contentView.findViewById(R.id.button_clear);
        sendButton = (Button) contentView.findViewById(R.id.button_send);
    }

    private void setupColors() {
        // Only the white swatch gets a stroke. Each fill set here is the ink colour that a tap on
        // that swatch later hands to drawView, so changing a fill changes the ink.
        whiteButton.setStrokeColor(0xFF333333);
        whiteButton.setColor(Color.WHITE);
        blackButton.setColor(0xFF333333);
        greenButton.setColor(0xFF79CF4A);
        blueButton.setColor(0xFF39B2DA);
        orangeButton.setColor(0xFFF38A34);
        redButton.setColor(0xFFDF4E4E);
    }

    @Override
    protected void processBitmap(Bitmap bitmap) {
        // The picture becomes drawLayout's background, so the drawing sits on top of it and the
        // send handler sees a non-zero alpha.
        drawLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
    }


}
