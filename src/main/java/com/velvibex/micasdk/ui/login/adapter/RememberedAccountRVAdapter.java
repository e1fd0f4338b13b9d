/*
 * RecyclerView adapter listing remembered accounts. Each row shows the email, or the phone number
 * when the email is empty. Tapping a row passes that user to the listener. The delete control
 * removes the user from both the in-memory list and the stored list in UserHelper, then animates
 * the removal.
 */
package com.velvibex.micasdk.ui.login.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class RememberedAccountRVAdapter extends RecyclerView.Adapter<RememberedAccountRVAdapter.ViewHolder> {
    private Context context = null;
    /**
     * The constructor and refresh store the passed list itself, so deletions made here also change
     * the caller's list.
     */
    private List<User> list = new ArrayList<>();
    /**
     * While this is null, row taps are ignored.
     */
    private OnItemClick<User> onItemClick = null;

    /**
     * 初始化
     *
     * @param list 账号列表
     */
    public RememberedAccountRVAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * item的点击事件
     *
     * @param onItemClick 点击回调，参数为被点击的用户
     */
    public void setOnItemClick(OnItemClick<User> onItemClick) {
        this.onItemClick = onItemClick;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mts_item_popup_remembered_account,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final User item = list.get(position);
        // 显示用户名
        holder.tv_mts_account_name.setText(StringU.isNotNullOrEmpty(item.getEmail()) ? item.getEmail() : item.getPhoneNum());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // The item was captured at bind time, so the listener gets this row's user
                    // even if earlier deletions have shifted positions.
                    onItemClick.onClick(position, holder.itemView, item);
                }
            }
        });
        holder.fl_mts_account_del.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // 绑定时的position在之前删除其他项后可能已过期，按当前下标通知
                int index = list.indexOf(item);
                list.remove(item);
                // The deletion is also written to storage, so the account stays gone the next time
                // the list is loaded.
                UserHelper.getInstance().delItemInUserList(context, item);
                // For example, with [A, B, C], deleting A and then B finds B at index 0, not its
                // bound position 1. An index of -1 means the item was already absent, so nothing
                // is notified.
                if (index >= 0) {
                    notifyItemRemoved(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public RememberedAccountRVAdapter refresh(List<User> list) {
        this.list = list;
        // Every row is redrawn; this is returned so calls can be chained.
        notifyDataSetChanged();
        return this;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_mts_account_name;
        FrameLayout fl_mts_account_del;

        ViewHolder(View itemView) {
            super(itemView);
            tv_mts_account_name = itemView.findViewById(R.id.tv_mts_account_name);
            fl_mts_account_del = itemView.findViewById(R.id.fl_mts_account_del);
        }
    }
}
