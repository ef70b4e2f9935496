package com.lanvenix.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvenix.R;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.NavigationUtils;

/**
 * A page of text under a header, such as the terms of service. It opens over other screens in
 * both the launch and the main activity, so it uses only getActivity().
 */
public class TextContentFragment extends BaseFragment {

    private String header;
    private String text;

    /**
     * Header and text must be set before the view is created.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_content, container, false);
        navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
        navigationView.setMenuButtonVisibility(View.GONE);
        navigationView.setColor(getActivity().getResources().getColor(R.color.action_bar_color));
        navigationView.setTitle(header);

        TextView textView = (TextView) rootView.findViewById(R.id.text_content);
        textView.setText(text);

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.hideChildFragment(getActivity(), TextContentFragment.this);
            }
        });

        return rootView;
    }
}
