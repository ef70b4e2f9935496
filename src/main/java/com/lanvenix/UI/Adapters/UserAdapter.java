/*
 * Lists IUser rows from BaseAdapter's items, bolding the part of each user name that matches the
 * current keyword and showing an added or follow icon depending on whether DataManager counts the
 * user as a friend. Every item must be an IUser, because getView casts each one.
 */
package com.lanvenix.UI.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.TextUtils;

public class UserAdapter extends BaseAdapter {

    private String keyword;

    /**
     * No redraw is triggered here, so visible rows keep their old highlighting until the list next
     * redraws them.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public UserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IUser item = (IUser) items.get(position);
        viewHolder.friendTextView.setText(TextUtils.makeSectionOfTextBold(item.getUserName(), keyword));
        MediaUtils.loadUserImage(getContext(), item.getImageUrl(), viewHolder.friendImageView);
        // Friend state is looked up on every bind, so the icon follows DataManager without the
        // adapter keeping its own copy.
        boolean isFriend = DataManager.defaultManager().isFriend(item);
        int resourceId = isFriend ? R.drawable.added_user : R.drawable.follow_user;
        viewHolder.followButton.setBackground(getContext().getResources().getDrawable(resourceId));
        return convertView;
    }

    private class ViewHolder {
        private TextView friendTextView;
        private ImageView friendImageView;
        private ImageView followButton;
        public ViewHolder(View convertView) {
            friendTextView = (TextView) convertView.findViewById(R.id.friendTextView);
            friendImageView = (ImageView) convertView.findViewById(R.id.friendImageView);
            followButton = (ImageView) convertView.findViewById(R.id.friendFollowButton);
        }
    }
}
