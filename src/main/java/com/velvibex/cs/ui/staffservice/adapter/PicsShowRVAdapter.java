/*
 * Shows a list of image paths as a row of image cells, one per item, each filled by Glide with a
 * placeholder, an error image and center crop. The path list is replaced whole through the
 * constructor or setPicPathList, and a tag on each image view remembers the last requested path so
 * rebinding the same path skips a new load. A tap on a cell goes through a once-click listener to
 * an optional OnItemClick callback with the position and the path.
 */
package com.velvibex.cs.ui.staffservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;

import java.util.ArrayList;
import java.util.List;

public class PicsShowRVAdapter extends RecyclerView.Adapter<PicsShowRVAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before any list is set; the setter and the second
     * constructor keep the caller's list reference, so the list must not be null.
     */
    private List<String> picPathList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private OnItemClick<String> onItemClick;

    /**
     * An instance built here would have no inflater, so onCreateViewHolder could not run; it can
     * only be called from inside the class.
     */
    private PicsShowRVAdapter() {

    }

    public PicsShowRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public PicsShowRVAdapter(Context context, List<String> picPathList) {
        layoutInflater = LayoutInflater.from(context);
        this.picPathList = picPathList;
    }

    /**
     * notifyDataSetChanged makes every visible cell rebind against the new list.
     */
    public void setPicPathList(List<String> picPathList) {
        this.picPathList = picPathList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.mts_cs_item_pics, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String itemPath = picPathList.get(position);
        LogU.d("itemPath = " + itemPath);

        // A recycled view whose tag already equals this path keeps its image with no new Glide
        // request, for example when a full rebind hands back the same list.
        if (!itemPath.equals(holder.iv_mts_cs_pic.getTag(R.id.mts_cs_list_img_tag))) {
            Glide.with(holder.iv_mts_cs_pic.getContext())
                    .load(itemPath)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                            .error(R.drawable.mts_cs_bg_pic_error)
                            .centerCrop()
                    )
                    .into(holder.iv_mts_cs_pic);

            // The tag records the requested path as soon as the load starts, before the image
            // arrives.
            holder.iv_mts_cs_pic.setTag(R.id.mts_cs_list_img_tag, itemPath);
        }
        // The listener is made anew on each bind and keeps the bind-time position, but it reads
        // the current list when tapped.
        holder.itemView.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onClick(position, v, picPathList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return picPathList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_mts_cs_pic;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_mts_cs_pic = itemView.findViewById(R.id.iv_mts_cs_pic);
        }
    }

    public void setOnItemClick(OnItemClick<String> onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * The id is the position itself, so it follows the slot, not the path.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
