/*
 * A RelativeLayout that inflates a loading layout into itself and shows a title and a green-tinted
 * progress bar. Callers update them through setText and setProgress.
 */
package com.lanvenix.UI.Views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.R;

public class LoadingView extends RelativeLayout{

    private ProgressBar progressBar;
    private TextView textView;

    public LoadingView(Context context) {
        super(context);
        initContent(context);
    }

    private void initContent(Context context){
        View view = View.inflate(context, R.layout.loading_view, this);
        textView = (TextView) view.findViewById(R.id.label_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // SRC_IN replaces the drawable's own colors with the app green color and keeps its shape.
        progressBar.getProgressDrawable().setColorFilter(getContext().getResources().getColor(R.color.app_green_color),
                PorterDuff.Mode.SRC_IN);
    }

    public void setText(String value){
        if (textView != null)
            textView.setText(value);
    }

    public void setProgress(final int progress){
        // The update is posted to the bar's message queue, so progress can be reported from a
        // thread other than the UI thread.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }
}
