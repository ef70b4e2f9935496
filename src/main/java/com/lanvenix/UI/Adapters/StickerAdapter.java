/*
 * Binds a list of stickers to RecyclerView cells. Each holder inflates item_sticker once and keeps
 * its image view, binding puts the sticker's thumbnail bitmap into that view, and a tap on a cell
 * passes the cell's position to the single listener set with setOnItemClickListener.
 */
package com.lanvenix.UI.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.R;

import java.util.List;

/**
 * Grid cells showing each sticker's thumbnail. A tap reports the cell's position.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    /**
     * The list passed to the constructor is kept and read directly, so the item count and bound
     * thumbnails follow that list.
     */
    private final List<ISticker> items;
    private OnItemClickListener onItemClickListener;

    public StickerAdapter(Context context, List<ISticker> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is not attached here (attachToRoot false), because the RecyclerView adds the
        // view itself.
        return new ViewHolder(inflater.inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.stickerImageView.setImageBitmap(items.get(position).getThumbnail());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView stickerImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerImageView = (ImageView) itemView.findViewById(R.id.stickerImageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows the cell even after items
                    // before it were inserted or removed.
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
