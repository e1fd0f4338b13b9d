/*
 * Shows a robot chat as a vertical list in which each row holds one group of items: an avatar
 * image and a nested RecyclerView driven by its own RobotChatItemRVAdapter. Binding position p
 * hands list.get(p) to that row's nested adapter, along with the FAQ click listener stored here.
 * Each ViewHolder builds its nested list and adapter once, so recycled rows only swap data. The
 * click listener should be set before rows bind, because it is copied into the nested adapters
 * only during onBindViewHolder.
 */
package com.velvibex.cs.ui.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.R;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.repository.modle.RobotIssuesItem;

import java.util.ArrayList;
import java.util.List;

public class RobotCharRVAdapter extends RecyclerView.Adapter<RobotCharRVAdapter.ViewHolder> {

    /**
     * Keeps the adapter from being built without a Context, which onCreateViewHolder needs through
     * layoutInflater.
     */
    private RobotCharRVAdapter() {
    }

    /**
     * Starts with the empty list below, so getItemCount is 0; this class has no setter that
     * replaces the outer list later.
     */
    public RobotCharRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Each element is the item group for one row; the two-argument constructor stores the caller's
     * list object itself rather than a copy.
     */
    private List<List<RobotIssuesItem>> list = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public RobotCharRVAdapter(Context context, List<List<RobotIssuesItem>> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.mts_cs_item_robot_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The avatar is loaded only when a robot icon URL is configured; otherwise the ImageView
        // is left as inflated.
        if (StringU.isNotNullOrEmpty(CSConfig.ROBOT_ICON_URL)) {
            // The URL last requested for this ImageView is kept as a view tag, so a recycled row
            // already showing the same URL skips a second Glide request; a freshly inflated view
            // has a null tag and always loads.
            String tag = (String) holder.iv_mts_cs_staff_photo.getTag(R.id.mts_cs_robot_icon_img_tag);
            if (!CSConfig.ROBOT_ICON_URL.equals(tag)) {
                Glide.with(holder.iv_mts_cs_staff_photo.getContext())
                        .load(CSConfig.ROBOT_ICON_URL)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.mts_cs_ic_default_robot)
                                .error(R.drawable.mts_cs_ic_default_robot)
                                .circleCrop())
                        .into(holder.iv_mts_cs_staff_photo);
                // The tag is set as soon as the request is started, not when it finishes, so a row
                // whose load fell back to the error drawable is not requested again on rebinding.
                holder.iv_mts_cs_staff_photo.setTag(R.id.mts_cs_robot_icon_img_tag, CSConfig.ROBOT_ICON_URL);
            }
        }

        // Reuses the holder's nested adapter, giving it this row's group and the current listener
        // on every bind.
        holder.robotChatItemRVAdapter.setList(list.get(position));
        holder.robotChatItemRVAdapter.setOnFAQClassClick(onFAQClassClick);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnFAQClassClick onFAQClassClick;

    public void setOnFAQClassClick(OnFAQClassClick onFAQClassClick) {
        this.onFAQClassClick = onFAQClassClick;
    }

    /**
     * Built once per inflated row; the nested list gets a vertical LinearLayoutManager and nested
     * scrolling is turned off, so the inner list moves with the outer one instead of scrolling by
     * itself.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_mts_cs_staff_photo;
        RecyclerView rv_mts_cs_robot_content;
        RobotChatItemRVAdapter robotChatItemRVAdapter;

        ViewHolder(@NonNull View view) {
            super(view);
            iv_mts_cs_staff_photo = view.findViewById(R.id.iv_mts_cs_staff_photo);
            rv_mts_cs_robot_content = view.findViewById(R.id.rv_mts_cs_robot_content);
            robotChatItemRVAdapter = new RobotChatItemRVAdapter(view.getContext());
            rv_mts_cs_robot_content.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
            rv_mts_cs_robot_content.setNestedScrollingEnabled(false);
            rv_mts_cs_robot_content.setHasFixedSize(true);
            rv_mts_cs_robot_content.setAdapter(robotChatItemRVAdapter);
        }
    }

    /**
     * Ids are just positions, so when stable ids are enabled an item's id changes whenever rows
     * shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
