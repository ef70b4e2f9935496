/*
 * Pages through Post objects in a ViewPager, inflating a fresh item_post view for each page in
 * instantiateItem and removing it in destroyItem. Because getItemPosition returns POSITION_NONE,
 * the notify in replaceAll makes the pager rebuild all pages from the new list. Each page binds
 * author, picture and text, a like button that calls DataManager.likePost and refreshes the
 * details line on success, a reply button that finds the author in DataManager's feed items and
 * asks the listener to show that entry, and a play button shown only for video posts. Like and
 * reply are hidden on the current user's own posts.
 */
package com.lanvenix.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Entities.FeedItem;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Logic.Services.Parse.Post;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.HomeFragment;
import com.lanvenix.Utils.DateUtils;
import com.lanvenix.Utils.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PostAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Post> items = new ArrayList<>();

    public PostAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receives play and reply requests; it must be set before those buttons are tapped.
     */
    HomeFragment.HomeScreenFragmentListener listener;

    public void setListener(HomeFragment.HomeScreenFragmentListener listener) {
        this.listener = listener;
    }

    public void replaceAll(Collection items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private void setDayMode(TextView textView) {
        textView.setShadowLayer(0, 0, 0, Color.BLACK);
        textView.setTextColor(Color.BLACK);
    }

    private void setNightMode(TextView textView) {
        textView.setShadowLayer(1, 1, 1, Color.BLACK);
        textView.setTextColor(Color.WHITE);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-create pages after each data
        // change instead of keeping views bound to old posts.
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is added to the pager container explicitly
        // before returning.
        final View convertView = inflater.inflate(R.layout.item_post, null);
        final ViewHolder viewHolder = new ViewHolder(convertView);

        final Post post = items.get(position);
        final IUser user = post.getUser();
        viewHolder.friendTextView.setText(user.getUserName());
        MediaUtils.loadUserImage(context, user.getImageUrl(), viewHolder.friendImageView);
        // Day colors first; a post with an image switches to night colors just below so text stays
        // readable on the photo.
        setDayModeForAllComponents(viewHolder);

        // Transparent placeholder until MediaUtils loads the post picture.
        viewHolder.messageImageView.setImageDrawable(new ColorDrawable(0x00000fff));
        viewHolder.timeTextView.setText("");
        viewHolder.messageTextView.setText("");

        if (post.getImageUrl() != null) {
            setNightModeForAllComponents(viewHolder);
            MediaUtils.loadImage(context, post.getImageUrl(), viewHolder.messageImageView);
        }

        // Shown only when the post has a video URL; a tap hands that URL to the listener.
        boolean showPlayButton = post.getVideoUrl() != null;
        viewHolder.playButton.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayVideo(post.getVideoUrl());
            }
        });

        // The same routine runs again after a successful like, so the like count in the details
        // line updates in place.
        updateDetailsView(viewHolder, post);
        viewHolder.messageTextView.setText(post.getText());
        // The title is computed once per page build; a successful like refreshes only the details
        // line, not this title.
        viewHolder.likeButton.setText(getLikeButtonTitle(post));
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.defaultManager().likePost(post, new CallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean succeed) {
                        updateDetailsView(viewHolder, post);
                    }
                });
            }
        });
        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans every feed item and calls onShowMessage for each one whose user id matches
                // the post author, ignoring case, passing that item's index in the feed list.
                ArrayList<FeedItem> feedItems = DataManager.defaultManager().getFeedItems();
                for (int i = 0; i < feedItems.size(); i++) {
                    FeedItem feedItem = feedItems.get(i);
                    if (post.getUser().getObjectId().equalsIgnoreCase(feedItem.getUser().getObjectId())) {
                        listener.onShowMessage(convertView, i);
                    }
                }
            }
        });

        // Hides like and reply on the current user's own posts; this reads getCurrentUser without
        // a null test, so a signed-in user is required here.
        boolean hideActionsLayout = post.getUser().getObjectId().equalsIgnoreCase(DataManager.defaultManager().getCurrentUser().getObjectId());
        viewHolder.actionsLayout.setVisibility(hideActionsLayout ? View.GONE : View.VISIBLE);

        // The pager expects instantiateItem to add the view itself; the returned view is also the
        // key that isViewFromObject compares.
        collection.addView(convertView);
        return convertView;
    }

    @NonNull
    private String getLikeButtonTitle(Post post) {
        // One '!' is appended per like by the current user; e.g. 3 likes give OMG!!!, while no
        // current user or 0 likes leaves plain OMG.
        String buttonTitle = "OMG";
        IUser currentUser = DataManager.defaultManager().getCurrentUser();
        if (currentUser != null) {
            String currentUserId = currentUser.getObjectId();
            Integer likeCount = post.getLikesCount(currentUserId);
            if (likeCount > 0) {
                char[] array = new char[likeCount];
                Arrays.fill(array, '!');
                buttonTitle += new String(array);
            }
        }
        return buttonTitle;
    }

    private void updateDetailsView(ViewHolder viewHolder, Post post) {
        // Starts empty so the label is cleared when there is neither date nor likes; e.g. a date
        // plus 5 likes yields the date text, then " | 5 OMG!'s", and likes without a date start
        // with " | ".
        String text = "";
        if (post.getDateCreation() != null) {
            text = DateUtils.dateStringIdentifier(post.getDateCreation());
        }

        if (post.getLikesCount() > 0) {
            text += " | " + post.getLikesCount() + " OMG!'s";
        }

        if (text != null) {
            viewHolder.timeTextView.setText(text);
        }
    }

    /**
     * Holds one page's subviews; a new holder is made for each instantiated page and captured by
     * that page's button listeners.
     */
    private class ViewHolder {
        private TextView friendTextView;
        private ImageView friendImageView;
        private TextView timeTextView;
        private TextView messageTextView;
        private ImageView messageImageView;
        private final View separator;
        private final Button likeButton;
        private final Button replyButton;
        private ImageButton playButton;
        private LinearLayout actionsLayout;

        public ViewHolder(View convertView) {
            friendTextView = (TextView) convertView.findViewById(R.id.friendTextView);
            friendImageView = (ImageView) convertView.findViewById(R.id.friendImageView);
            timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
            messageImageView = (ImageView) convertView.findViewById(R.id.messageImageView);
            separator = convertView.findViewById(R.id.action_separator);
            likeButton = (Button) convertView.findViewById(R.id.button_like);
            replyButton = (Button) convertView.findViewById(R.id.button_reply);
            playButton = (ImageButton) convertView.findViewById(R.id.playButton);
            actionsLayout = (LinearLayout) convertView.findViewById(R.id.layout_actions);
        }
    }

    /**
     * Night mode whitens both action buttons and the separator as well as the three texts.
     */
    private void setNightModeForAllComponents(ViewHolder viewHolder) {
        setNightMode(viewHolder.friendTextView);
        setNightMode(viewHolder.timeTextView);
        setNightMode(viewHolder.messageTextView);
        setNightMode(viewHolder.likeButton);
        setNightMode(viewHolder.replyButton);
        viewHolder.separator.setBackgroundColor(Color.WHITE);
    }

    /**
     * Time, like button and separator take the gray resource color, while name and message text
     * are black.
     */
    private void setDayModeForAllComponents(ViewHolder viewHolder) {
        setDayMode(viewHolder.friendTextView);
        setDayMode(viewHolder.messageTextView);
        viewHolder.timeTextView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
        viewHolder.likeButton.setTextColor(context.getResources().getColor(R.color.gray_text_color));
        viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.gray_text_color));
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the view that instantiateItem added; the object handed back is that same view.
        collection.removeView((View) view);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so identity comparison is enough.
        return view == object;
    }
}
