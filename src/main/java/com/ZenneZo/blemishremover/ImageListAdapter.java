/*
 * Supplies a RecyclerView grid of drawable resource images, one item per entry of imageIds, each
 * loaded by Glide as a small centre-cropped 150×150 bitmap into the item's select button. Items
 * past index 4 get a premium label whose visibility follows hideLabels, and a tap on an item's
 * image reports its position and resource id to the registered OnItemClickListener.
 */
package com.ZenneZo.blemishremover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageListAdapter
        extends RecyclerView.Adapter<ImageListAdapter.ImageHolder> {
    public Context context;
    private OnItemClickListener itemClickListener;
    private final int[] imageIds;
    /**
     * When true, the premium label on items past index 4 is hidden; setHideLabels only changes the
     * flag, so items already bound keep their label until they are bound again.
     */
    private boolean hideLabels = false;

    public ImageListAdapter(Context context, int[] imageIds, boolean hideLabels) {
        this.context = context;
        this.imageIds = imageIds;
        this.hideLabels = hideLabels;
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(ImageHolder viewHolder, int position) {
        // Positions 0 to 4 never touch the label and keep the layout's visibility; because
        // getItemViewType gives each position its own type, a holder bound at position 6 is never
        // reused at position 2.
        if (position > 4) {
            if (!hideLabels)
                viewHolder.premiumLabel.setVisibility(View.VISIBLE);
            else
                viewHolder.premiumLabel.setVisibility(View.GONE);
        }

        // Neither the disk nor the memory cache is used, so each bind decodes the resource again;
        // thumbnail(0.6f) first shows a copy at 60% of the requested size, and no_image stands in
        // while loading and on failure.
        Glide
                .with(context)
                .load(imageIds[position])
                .thumbnail(0.6f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .override(150, 150)
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(viewHolder.selectButton);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_list_item, viewGroup, false);
        return new ImageHolder(layoutView);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    public void setHideLabels(boolean hideLabels) {
        this.hideLabels = hideLabels;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView premiumLabel;
        public ImageView selectButton;

        public ImageHolder(View view) {
            super(view);

            premiumLabel = view.findViewById(R.id.imageView2);
            selectButton = view.findViewById(R.id.imageView1);

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(getLayoutPosition(), imageIds[getLayoutPosition()]);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int resId);
    }
}
