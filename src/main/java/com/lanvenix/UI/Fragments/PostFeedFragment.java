/*
 * Shows every post in a vertically paged modal screen. On creation it loads all posts through
 * DataManager behind a loading view and hands them to a PostAdapter, and the cancel button hides
 * the keyboard and closes the modal. setListener must be called before onCreateView, because the
 * adapter receives the listener only once, when it is built.
 */
package com.lanvenix.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IPost;
import com.lanvenix.R;
import com.lanvenix.UI.Adapters.PostAdapter;
import com.lanvenix.Utils.KeyboardUtils;
import com.lanvenix.Utils.NavigationUtils;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.List;

public class PostFeedFragment extends BaseFragment {

    private VerticalViewPager postViewPager;
    private ImageButton cancelButton;
    private PostAdapter postAdapter;

    private HomeFragment.HomeScreenFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_feed, container, false);

        cancelButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
        postAdapter = new PostAdapter(getActivity());
        postAdapter.setListener(listener);
        postViewPager = (VerticalViewPager) rootView.findViewById(R.id.post_viewpager);
        postViewPager.setAdapter(postAdapter);


        // Without a connection nothing is requested and the pager stays empty.
        if (checkAndShowConnectionAvailability()) {
            showLoadingView("Loading ..");
            DataManager.defaultManager().getAllPosts(new CallBack<List<IPost>>() {
                @Override
                public void onSuccess(List<IPost> result) {
                    hideLoadingView();
                    postAdapter.replaceAll(result);
                    // Setting the offscreen limit to the post count keeps every loaded page alive;
                    // for example, 12 posts keep all 12 pages in memory.
                    postViewPager.setOffscreenPageLimit(result.size());
                }
            });
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                NavigationUtils.hideModalFragment(getActivity(), PostFeedFragment.this);
            }
        });
        return rootView;
    }

    public void setListener(HomeFragment.HomeScreenFragmentListener listener) {
        this.listener = listener;
    }
}
