/*
 * Shows image paths as RecyclerView rows, each with a thumbnail loaded through Glide and a delete
 * icon. The list is kept by reference from the constructor or setter, and the setter does not
 * notify the adapter, so callers must trigger a refresh themselves. Taps on a row and on its
 * delete icon go to the optional click and delete listeners, which receive the position, the view
 * and the path.
 */
package com.velvibex.cs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;

import java.util.ArrayList;
import java.util.List;

public class PicsUploadRVAdapter extends RecyclerView.Adapter<PicsUploadRVAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Starts empty so getItemCount returns 0 until a list is supplied.
     */
    private List<String> picPathList = new ArrayList<>();

    /**
     * Blocks creation without a Context, which onCreateViewHolder needs through layoutInflater.
     */
    private PicsUploadRVAdapter() {
    }

    public PicsUploadRVAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    public PicsUploadRVAdapter(Context context, List<String> picPathList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.picPathList = picPathList;
    }

    public List<String> getPicPathList() {
        return picPathList;
    }

    public void setPicPathList(List<String> picPathList) {
        this.picPathList = picPathList;
    }

    /**
     * The id is the index, so it follows the position rather than the path.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PicsUploadRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.mts_cs_item_pics_upload, parent, false);
        return new PicsUploadRVAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //防止view复用
        String urlImg = picPathList.get(position);
        // The ImageView's tag holds the path it last loaded; a fresh view has no tag, so equals
        // fails and the image loads.
        String urlImgInView = (String)holder.iv_mts_cs_pic.getTag(R.id.mts_cs_list_img_tag);
        // A recycled holder already showing this path skips the Glide request, so the image is not
        // reloaded.
        if (!urlImg.equals(urlImgInView)) {
            Glide.with(holder.iv_mts_cs_pic.getContext()).asBitmap().load(urlImg)
                    .apply(new RequestOptions().placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                                               .error(R.drawable.mts_cs_bg_pic_error)
                                               .centerCrop())
                    .into(holder.iv_mts_cs_pic);
            // The tag is set after the request so the next bind can compare against it.
            holder.iv_mts_cs_pic.setTag(R.id.mts_cs_list_img_tag, urlImg);
        }

        // Both listeners use the position captured at bind time and read the path at that index
        // when tapped.
        holder.itemView.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onClick(position, v, picPathList.get(position));
                }
            }
        });
        
        holder.iv_mts_cs_pic_del.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                if (onItemDel != null) {
                    onItemDel.onDel(position, v, picPathList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return picPathList.size();
    }

    private OnItemClick<String> onItemClick;

    public void setOnItemClick(OnItemClick<String> onItemClick) {
        this.onItemClick = onItemClick;
    }

    private OnItemDel<String> onItemDel;

    public void setOnItemDel(OnItemDel<String> onItemDel) {
        this.onItemDel = onItemDel;
    }

    /**
     * Caches the thumbnail and delete ImageViews looked up by id once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_mts_cs_pic;
        public ImageView iv_mts_cs_pic_del;

        ViewHolder(View itemView) {
            super(itemView);
            iv_mts_cs_pic = (ImageView) itemView.findViewById(R.id.iv_mts_cs_pic);
            iv_mts_cs_pic_del = (ImageView) itemView.findViewById(R.id.iv_mts_cs_pic_del);
        }
    }
}
