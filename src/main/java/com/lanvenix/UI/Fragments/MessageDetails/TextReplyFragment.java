/*
 * Despite the name, this is a RelativeLayout view: a reply bar that inflates its layout into
 * itself. It passes typing, send, cancel, focus and touch events to a ReplyFragmentListener. The
 * child views exist as soon as any constructor returns, but events are wired only in setListener.
 * An optional background bitmap switches between a picture background with white shadowed text and
 * a white background with black input text. show and hide switch visibility together with the text
 * field's focus.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.R;

public class TextReplyFragment extends RelativeLayout {

    private RelativeLayout layout;
    private Bitmap background;

    private ImageButton cancelButton;
    private Button sendButton;
    private TextView friendTextView;
    private EditText editText;

    private ReplyFragmentListener listener;

    /**
     * Each of the three constructors calls initContent, so the child views are found whichever
     * constructor inflation uses.
     */
    public TextReplyFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContent(context);
    }

    public TextReplyFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent(context);
    }

    public TextReplyFragment(Context context) {
        super(context);
        initContent(context);
    }

    /**
     * All event wiring happens here. Until this is called, the buttons and text field have no
     * listener from this class.
     */
    public void setListener(ReplyFragmentListener listener){
        this.listener=listener;
        initiateListeners();
    }

    public void setFriendName(String friendName){
        friendTextView.setText(friendName);
    }

    /**
     * Passing null returns the bar to the white background and black input text.
     */
    public void setBackgroundImage(Bitmap imageBitmap){
        this.background=imageBitmap;
        setLayoutBackground();
    }

    private void initContent(Context context) {
        // Inflating with this as the root attaches the layout's content to this view. The returned
        // view is this view, so the lookups search its children.
        View convertView = View.inflate(context, R.layout.fragment_reply, this);
        initiateViews(convertView);
    }

    public void show(){
        setVisibility(VISIBLE);
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus(); // requested on the next message loop pass
            }
        });
    }

    public void hide(){
        // Focus is cleared before the view is hidden, so the text field does not keep focus while
        // it is gone.
        editText.clearFocus();
        setVisibility(GONE);
    }

    private void initiateListeners() {
        editText.setFocusable(true);
        editText.setOnFocusChangeListener(listener.onFocusChangedListener());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener receives the full current text after every edit, not just the
                // changed range.
                listener.messageTextWasChanged(editText.getText().toString());
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendMessage();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.disableEditMode();
            }
        });

        editText.setOnTouchListener(listener.onCloseFragmentListener());
    }

    private void initiateViews(View convertView) {
        layout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
        editText = (EditText) convertView.findViewById(R.id.edit_text);
        cancelButton = (ImageButton)convertView.findViewById(R.id.button_cancel);
        sendButton=(Button)convertView.findViewById(R.id.button_send);
        friendTextView=(TextView)convertView.findViewById(R.id.friendTextView);
        // background is still null at this point, so a new bar starts with the white background
        // and black input text.
        setLayoutBackground();
    }

    /**
     * Both branches give the friend label night-mode styling. Only the input text changes: white
     * with a shadow over a bitmap, black on white.
     */
    private void setLayoutBackground() {
        if(layout!=null){
            if(background !=null) {
                layout.setBackground(new BitmapDrawable(getResources(), background));
                setNightMode(editText);
                setNightMode(friendTextView);
            }
            else {
                layout.setBackground(new ColorDrawable(Color.WHITE));
                setDayMode(editText);
                setNightMode(friendTextView);
            }
        }
    }

    private void setDayMode(TextView view){
        // A shadow radius of 0 removes the shadow that night mode adds.
        view.setShadowLayer(0,0,0,Color.BLACK);
        view.setTextColor(Color.BLACK);
    }

    private void setNightMode(TextView view){
        // Radius 1, offset one pixel right and down, gives white text a dark outline so it stays
        // readable over a picture.
        view.setShadowLayer(1, 1, 1, Color.BLACK);
        view.setTextColor(Color.WHITE);
    }
}
