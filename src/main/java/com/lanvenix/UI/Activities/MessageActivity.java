/*
 * Shows the feed's messages in a swipeable pager, one MessageFragment per feed item, starting at
 * the index passed in by launch. It takes the feed list from DataManager and registers an update
 * listener that merges new messages into that list and refreshes the pager; onDestroy unregisters
 * it. launch and onCreate share the transition name "transition" for the shared-element animation.
 */
package com.lanvenix.UI.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Entities.FeedItem;
import com.lanvenix.Logic.Listeners.UpdateDataListener;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.MessageDetails.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends FragmentActivity {

    private ViewPager viewPager;
    private List<FeedItem> feedItems;
    private ViewPagerAdapter viewPagerAdapter;
    private UpdateDataListener updateDataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message);
        ViewCompat.setTransitionName(findViewById(R.id.container_view), "transition");

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        feedItems = DataManager.defaultManager().getFeedItems();
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // The index comes from launch; without the extra the pager starts at the first item.
        viewPager.setCurrentItem(getIntent().getIntExtra("currentItemIndex", 0));
        // The listener is kept in a field so onDestroy can pass the same instance to
        // removeUpdateDataListener.
        DataManager.defaultManager().addUpdateDataListener(updateDataListener = new UpdateDataListener() {

            @Override
            public void dataUpdateNotification() {
                // An empty list is replaced outright; otherwise items are updated in place so the
                // pager keeps its pages and order.
                if(feedItems == null || feedItems.isEmpty()) {
                    feedItems = DataManager.defaultManager().getFeedItems();
                } else {
                    ArrayList<FeedItem> items = DataManager.defaultManager().getFeedItems();
                    for(FeedItem item : feedItems) {
                        for(FeedItem newItem : items) {
                            // Matches items by their user's objectId, ignoring case; an item with
                            // no match keeps its old message and new users are not added.
                            if(item.getUser().getObjectId().equalsIgnoreCase(newItem.getUser().getObjectId())) {
                                item.setMessage(newItem.getMessage());
                                break;
                            }
                        }
                    }
                }
                viewPagerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops DataManager from calling into this activity after it is destroyed.
        DataManager.defaultManager().removeUpdateDataListener(updateDataListener);
        super.onDestroy();
    }

    public static void launch(Activity activity, View view, int index) {
        // The shared view and name must match the transition name set in onCreate for the
        // animation to link them.
        final ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                view,
                "transition");
        Intent i = new Intent(activity, MessageActivity.class);
        i.putExtra("currentItemIndex", index);
        ActivityCompat.startActivity(activity, i, activityOptions.toBundle());
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets the whole list and its own position, so the fragment reads its item
            // from the shared list.
            MessageFragment messageFragment = new MessageFragment();
            messageFragment.setItems(feedItems, i);
            return messageFragment;
        }

        @Override
        public int getCount() {
            // The page count follows the size of the current feed list.
            return feedItems.size();
        }
    }
}
