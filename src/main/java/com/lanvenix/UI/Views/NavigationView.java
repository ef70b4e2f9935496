/*
 * A title bar view that inflates the navigation layout into itself and lets the host set the title
 * text, background color and menu button visibility. Taps on the menu button go to a single
 * NavigationViewListener that the host sets. All three constructors run the same inflation, so the
 * child views exist whichever constructor Android or code uses.
 */
package com.lanvenix.UI.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.R;

public class NavigationView extends RelativeLayout{

    private View backgroundView;
    private TextView titleLabel;
    private ImageButton menuButton;

    private NavigationViewListener listener;

    /**
     * Replaces any earlier listener, so only one listener receives menu clicks.
     */
    public void setListener(NavigationViewListener listener) {
        this.listener = listener;
    }

    public void setMenuButtonVisibility(int visibility){
        menuButton.setVisibility(visibility);
    }

    public NavigationView(Context context) {
        super(context);
        initContent(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent(context);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContent(context);
    }

    private void initContent(Context context){
        View view = View.inflate(context, R.layout.navigation, this);
        backgroundView = view.findViewById(R.id.background);
        titleLabel = (TextView)view.findViewById(R.id.label_title);
        menuButton = (ImageButton)view.findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not null-checked here, so setListener must be called before the
                // button can be tapped.
                listener.menuButtonWasClicked();
            }
        });
    }

    public void setTitle(String title){
        titleLabel.setText(title);
    }

    public void setColor(int color){
        backgroundView.setBackgroundColor(color);
    }

    public interface NavigationViewListener{
        void menuButtonWasClicked();
    }
}
