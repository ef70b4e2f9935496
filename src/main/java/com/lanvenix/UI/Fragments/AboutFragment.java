/*
 * Builds the About screen by inflating its layout, setting up the shared navigation bar and wiring
 * six tappable rows to actions. Two rows read bundled text assets and push a TextContentFragment
 * into the container. One row opens an email chooser, two pass the fixed IDs below to SocialUtils
 * to get social-profile intents, and one starts a rate-app intent or shows an error dialog when
 * none is returned. navigationViewListener must be set through BaseFragment before this view is
 * created, because it is passed straight to the bar.
 */
package com.lanvenix.UI.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.R;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.FileUtils;
import com.lanvenix.Utils.NavigationUtils;
import com.lanvenix.Utils.SocialUtils;

public class AboutFragment extends BaseFragment {
    /**
     * Profile identifiers that are passed unchanged to SocialUtils when the matching row is
     * tapped.
     */
    public static final String FACEBOOK_ID = "0000000000000000";
    public static final String TWITTER_ID = "samplechatter";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
        navigationView.setListener(navigationViewListener);
        navigationView.setTitle(getMainActivity().getString(R.string.fragment_title_about));
        navigationView.setColor(getMainActivity().getResources().getColor(R.color.action_bar_color));

        TextView privacyPolicyTextView = (TextView)rootView.findViewById(R.id.privacyPolicy);
        TextView termsTextView = (TextView)rootView.findViewById(R.id.termsOfService);
        TextView contactUsTextView = (TextView)rootView.findViewById(R.id.contactUs);
        TextView facebookTextView = (TextView)rootView.findViewById(R.id.facebook);
        TextView twitterTextView = (TextView)rootView.findViewById(R.id.twitter);
        RelativeLayout rateAppLayout = (RelativeLayout) rootView.findViewById(R.id.rateApp);

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset is read each time the row is tapped, and its full text, not its path,
                // is handed to the child fragment.
                loadFragmentWithTextContent("Privacy Policy", FileUtils.getAssetContent(getActivity(), "data/ReplyPrivacyPolicy.txt"));
            }
        });

        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragmentWithTextContent("Terms of Service", FileUtils.getAssetContent(getActivity(), "data/ReplyTermsOfService.txt"));
            }
        });

        contactUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choices to apps that accept mailto
                // addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "team@chatapp.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // The chooser lets the user pick the mail app; both the subject extra and the
                // chooser title are empty.
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        facebookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SocialUtils.getFacebookIntent(getActivity(), FACEBOOK_ID));
            }
        });

        twitterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SocialUtils.getTwitterIntent(getActivity(), TWITTER_ID));
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rateAppIntent = SocialUtils.getRateAppIntent(getActivity());
                // A null intent is treated as unsupported: only a non-null intent is started, and
                // otherwise the user sees an error dialog.
                if (rateAppIntent != null) {
                    startActivity(rateAppIntent);
                }
                else{
                    showErrorAlertDialog("We're sorry. Your device doesn't support this functionality/");
                }
            }
        });

        return rootView;
    }

    /**
     * Wraps a header and a body text in a new TextContentFragment and shows it as a child in
     * R.id.container; both setters run before the fragment is shown.
     */
    private void loadFragmentWithTextContent(String header, String text) {
        TextContentFragment fragment = new TextContentFragment();
        fragment.setHeader(header);
        fragment.setText(text);

        NavigationUtils.showChildFragment(getActivity(), fragment, R.id.container);
    }
}
