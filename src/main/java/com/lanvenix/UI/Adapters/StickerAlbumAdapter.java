/*
 * Lists sticker albums stored in ArrayAdapter's own list, showing each album's name, preview image
 * and how many of its stickers are not yet downloaded according to the StickerInfoProvider. A
 * state circle is black when no sticker of the album is downloaded and green otherwise. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.lanvenix.UI.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.Logic.Services.Interface.IStickerAlbum;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.MessageDetails.StickerAlbumsFragment;
import com.lanvenix.Utils.MediaUtils;

import java.util.List;

public class StickerAlbumAdapter extends ArrayAdapter<IStickerAlbum> {

    private Context context;
    StickerAlbumsFragment.StickerInfoProvider stickerInfoProvider;

    public StickerAlbumAdapter(Context context, List<? extends IStickerAlbum> stickerObjects, StickerAlbumsFragment.StickerInfoProvider provider) {
        // The cast lets a list of any IStickerAlbum subtype back the adapter, and getItem reads
        // from it.
        super(context, -1, (List<IStickerAlbum>) stickerObjects);
        this.context = context;
        this.stickerInfoProvider = provider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_sticker_album, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        IStickerAlbum item = getItem(position);
        viewHolder.albumNameTextView.setText(item.getAlbumName());

        int downloadedCount = stickerInfoProvider.getDownloadedAlbumImagesCount(item);

        // E.g. 12 stickers with 5 downloaded leaves 7, shown in the count badge; a result of 0 or
        // less hides the badge.
        int left = item.getNumberOfStickers() - downloadedCount;

        if (left > 0) {
            viewHolder.countsTextView.setText("" + left);
            viewHolder.countLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.countLayout.setVisibility(View.GONE);
        }

        // Black only when left equals the total, meaning nothing is downloaded; any download turns
        // it green, and an album of 0 stickers with 0 downloaded also shows black.
        if (left == item.getNumberOfStickers()) {
            viewHolder.stateImageView.setBackgroundResource(R.drawable.circle_black);
        } else {
            viewHolder.stateImageView.setBackgroundResource(R.drawable.circle_green);
        }

        MediaUtils.loadImage(getContext(), item.getImageUrl(), viewHolder.previewImageView);

        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout countLayout;
        private TextView albumNameTextView;
        private ImageView previewImageView;
        private ImageView stateImageView;
        private ImageView stateIndicatorImageView;
        private TextView countsTextView;

        public ViewHolder(View view) {
            countLayout = (RelativeLayout) view.findViewById(R.id.layout_count);
            albumNameTextView = (TextView) view.findViewById(R.id.albumNameTextView);
            previewImageView = (ImageView) view.findViewById(R.id.previewImageView);
            stateImageView = (ImageView) view.findViewById(R.id.stateImageView);
            stateIndicatorImageView = (ImageView) view.findViewById(R.id.stateIndicatorImageView);
            countsTextView = (TextView) view.findViewById(R.id.countsTextView);
        }
    }
}
