/*
 * Shows a feed list in which every row but the last is a FeedItem drawn from item_message, and the
 * last is a sentinel FeedItem drawn from item_facebook that opens Facebook friends when clicked.
 * replaceAll appends that sentinel after the given items, so getItemViewType can pick the footer
 * purely by position. Each message row has a ViewHolder whose swipe listener is re-pointed to the
 * current item, index and view on every bind, and forwards swipe-down and click to the
 * HomeScreenFragmentListener from setListener. Text styles are reset to day mode on each bind and
 * switched to night mode when the message carries an image or video preview.
 */
package com.lanvenix.UI.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.Logic.Entities.FeedItem;
import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.HomeFragment;
import com.lanvenix.Utils.DateUtils;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.OnSwipeTouchListener;

import java.util.Collection;

public class FeedAdapter extends BaseAdapter {

    public static final int VIEW_TYPE_MESSAGE = 0;
    public static final int VIEW_TYPE_FACEBOOK = 1;

    private HomeFragment.HomeScreenFragmentListener listener;

    public HomeFragment.HomeScreenFragmentListener getListener() {
        return listener;
    }

    /**
     * Must be set before a footer click or a cell gesture, because those call the listener
     * directly.
     */
    public void setListener(HomeFragment.HomeScreenFragmentListener listener) {
        this.listener = listener;
    }

    public FeedAdapter(Context context) {
        super(context);
    }

    @Override
    public void replaceAll(Collection contacts) {
        items.removeAll(items);
        items.addAll(contacts);
        // Sentinel goes last, so after replaceAll the list is never empty; e.g. 3 contacts give a
        // count of 4, positions 0 to 2 are message rows and position 3 is the Facebook footer.
        items.add(new FeedItem());
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts let the list recycle message rows and the footer separately; this must match
        // the number of VIEW_TYPE constants.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() - 1 ? VIEW_TYPE_FACEBOOK : VIEW_TYPE_MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == VIEW_TYPE_MESSAGE) {
            ViewHolder viewHolder;
            // New rows store their ViewHolder as the tag and recycled rows reuse it, so every
            // field below must be reset because it may still show an earlier row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_message, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FeedItem item = (FeedItem) items.get(position);
            final IUser user = item.getUser();
            final IMessage message = item.getMessage();
            viewHolder.friendTextView.setText(user.getUserName());
            MediaUtils.loadUserImage(getContext(), user.getImageUrl(), viewHolder.friendImageView);
            // Day styles come first because a recycled row may keep night colors from an earlier
            // image message.
            setDayMode(viewHolder.friendTextView);
            setGreenColorMode(viewHolder.timeTextView);
            setDayMode(viewHolder.messageTextView);

            // The color 0x00000fff has alpha zero, so image and type icon become transparent, and
            // the texts are emptied, before this message's data fills them in.
            viewHolder.messageImageView.setImageDrawable(new ColorDrawable(0x00000fff));
            viewHolder.messageTypeImageView.setBackground(new ColorDrawable(0x00000fff));
            viewHolder.timeTextView.setText("");
            viewHolder.messageTextView.setText("");

            // Re-pointing the holder's listener makes swipe and click act on the row shown now,
            // not on the row that first created this view.
            viewHolder.listener.setItem(item);
            viewHolder.listener.setIndex(position);
            viewHolder.listener.setView(convertView);
            if (message != null) {
                int messageType = message.getMessageType().getType();
                // Type 0 and out-of-range types get no icon; e.g. type 3 picks cell_photo_message
                // and type 6 cell_video_message.
                if (messageType > 0 && messageType < messageTypeImages.length) {
                    viewHolder.messageTypeImageView.setBackground(getContext().getResources().getDrawable(messageTypeImages[messageType]));
                }
                // A photo URL wins over a video preview; with neither, the row stays in day mode
                // with the transparent image.
                String imageUrl = null;
                if (message.getImageUrl() != null) {
                    imageUrl = message.getImageUrl();
                } else {
                    imageUrl = message.getVideoPreviewUrl();
                }

                if (imageUrl != null) {
                    // Light text with a shadow keeps name, time and text readable over the loaded
                    // picture.
                    setNightModeForAllComponents(viewHolder);
                    MediaUtils.loadImage(getContext(), imageUrl, viewHolder.messageImageView);
                }

                if (message.getDateCreation() != null) {
                    viewHolder.timeTextView.setText(
                            "replied " + DateUtils.dateStringIdentifier(message.getDateCreation()));
                }

                if (message.getText() != null) {
                    viewHolder.messageTextView.setText(message.getText());
                }
            }

        } else if (type == VIEW_TYPE_FACEBOOK) {

            // The click listener is attached only when the footer view is first inflated; recycled
            // footers keep it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_facebook, parent, false);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShowFacebookFriends();
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Indexed by message type number; slot 0 is never read because getView requires a type above
     * 0, and types 4 and 5 share the draw icon.
     */
    Integer[] messageTypeImages = new Integer[] {0, R.drawable.cell_text_message, R.drawable.cell_sticker_message, R.drawable.cell_photo_message,
            R.drawable.cell_draw_message, R.drawable.cell_draw_message, R.drawable.cell_video_message};

    /**
     * Caches a message row's subviews and owns one OnCellActionListener, installed as the row's
     * touch listener when the holder is created.
     */
    private class ViewHolder {
        private TextView friendTextView;
        private ImageView friendImageView;
        private TextView timeTextView;
        private TextView messageTextView;
        private ImageView messageImageView;
        private ImageView messageTypeImageView;
        private OnCellActionListener listener;
        public ViewHolder(View convertView) {
            friendTextView = (TextView) convertView.findViewById(R.id.friendTextView);
            friendImageView = (ImageView) convertView.findViewById(R.id.friendImageView);
            timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
            messageImageView = (ImageView) convertView.findViewById(R.id.messageImageView);
            messageTypeImageView = (ImageView) convertView.findViewById(R.id.messageTypeImageView);
            listener = new OnCellActionListener(getContext());
            convertView.setOnTouchListener(listener);
        }
    }

    private void setNightModeForAllComponents(ViewHolder viewHolder) {
        setNightMode(viewHolder.friendTextView);
        setNightMode(viewHolder.timeTextView);
        setNightMode(viewHolder.messageTextView);
    }

    private void setDayMode(TextView textView) {
        // Zero radius removes the shadow that night mode gave a recycled row.
        textView.setShadowLayer(0, 0, 0, Color.GRAY);
        textView.setTextColor(Color.BLACK);
    }

    /**
     * Same shadow reset as setDayMode but with the app green color, used for the time label.
     */
    private void setGreenColorMode(TextView textView) {
        int color = getContext().getResources().getColor(R.color.app_green_color);
        textView.setShadowLayer(0, 0, 0, Color.GRAY);
        textView.setTextColor(color);
    }

    private void setNightMode(TextView textView) {
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(1, 1, 1, Color.GRAY);
    }

    /**
     * One per row holder; OnSwipeTouchListener detects gestures and calls onSwipeDown or onClick,
     * which read the item, index and view set during the latest getView.
     */
    public class OnCellActionListener extends OnSwipeTouchListener {

        private FeedItem item;
        private int index;
        private View view;

        public FeedItem getItem() {
            return item;
        }

        public void setItem(FeedItem item) {
            this.item = item;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public OnCellActionListener(Context context) {
            super(context);
        }

        @Override
        public void onSwipeDown() {
            // Rows holding a message are removed as messages; rows with only a user are removed as
            // friends.
            if (getItem().getMessage() != null) {
                getListener().onRemoveMessage(getItem());
            } else {
                getListener().onRemoveFriend(getItem());
            }
        }

        @Override
        public void onClick() {
            // Passes the row view and its list position so the host can find the tapped item.
            getListener().onShowMessage(getView(), getIndex());
        }
    }
}
