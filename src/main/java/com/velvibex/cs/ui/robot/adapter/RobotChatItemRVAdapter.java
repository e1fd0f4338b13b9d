/*
 * Renders the items of one robot chat group, choosing a layout for each item from its type id: 1
 * gets the numbered FAQ issue row, and every other value gets the plain text row. FAQ rows show a
 * sort number and text, and a tap reports FAQClassEnum.FAQ with the item's id to the
 * OnFAQClassClick set from outside. Text rows have no click handling. RobotCharRVAdapter creates
 * one instance per outer row and refills it through setList and setOnFAQClassClick on every bind.
 */
package com.velvibex.cs.ui.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.modle.RobotIssuesItem;

import java.util.ArrayList;
import java.util.List;

public class RobotChatItemRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RobotChatItemRVAdapter() {
    }

    public RobotChatItemRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * These values must equal the numbers carried as text in getTypeId, because getItemViewType
     * parses the type id directly into the view type.
     */
    private static final int VIEW_TYPE_TEXT = 0, VIEW_TYPE_FAQ = 1;

    private List<RobotIssuesItem> list = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public RobotChatItemRVAdapter(Context context, List<RobotIssuesItem> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is swapped; no change notification is sent from here. RobotCharRVAdapter
     * calls this while binding a row.
     */
    public void setList(List<RobotIssuesItem> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        if (list == null || list.isEmpty())
            return VIEW_TYPE_TEXT;

        // A type id of "1" gives VIEW_TYPE_FAQ; "0" or any other number, such as "3", gives a type
        // that onCreateViewHolder builds as text. A null or non-numeric id makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(list.get(position).getTypeId());

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_FAQ is tested, so every other view type falls through to the text layout.
        if (viewType == VIEW_TYPE_FAQ) {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_robot_msg_item_01, parent, false);
            return new ViewHolderIssues(view);
        } else {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_robot_msg_item_00, parent, false);
            return new ViewHolderText(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, which onCreateViewHolder fixed from the view type, so any
        // holder that is not a FAQ holder is bound as text.
        if (holder instanceof ViewHolderIssues) {
            itemViewIssues((ViewHolderIssues) holder, position);
        } else {
            itemViewText((ViewHolderText) holder, position);
        }
    }

    private void itemViewIssues(ViewHolderIssues holder, final int position) {
        RobotIssuesItem item = list.get(position);
        // A sort value of 3 makes the number label read "3.".
        holder.tv_mts_cs_issues_num.setText(item.getIssuesSort() + ".");
        holder.tv_mts_cs_issues_name.setText(item.getData());

        // The listener is replaced on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The type check and the listener field are read at tap time, so a listener set
                // after binding still receives clicks, and a null listener means taps are ignored.
                if (item.getTypeId().equals(FAQClassEnum.FAQ.getType())
                        && onFAQClassClick != null) {
                    onFAQClassClick.onClick(FAQClassEnum.FAQ, list.get(position).getId());
                }
            }
        });
    }

    /**
     * Text rows show only the item's data string.
     */
    private void itemViewText(ViewHolderText holder, int position) {
        holder.tv_mts_cs_robot_text.setText(list.get(position).getData());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnFAQClassClick onFAQClassClick;

    public void setOnFAQClassClick(OnFAQClassClick onFAQClassClick) {
        this.onFAQClassClick = onFAQClassClick;
    }


    static class ViewHolderText extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_robot_text;

        ViewHolderText(@NonNull View view) {
            super(view);
            tv_mts_cs_robot_text = view.findViewById(R.id.tv_mts_cs_robot_text);
        }
    }

    static class ViewHolderIssues extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_issues_num;
        TextView tv_mts_cs_issues_name;

        ViewHolderIssues(@NonNull View view) {
            super(view);
            tv_mts_cs_issues_num = view.findViewById(R.id.tv_mts_cs_issues_num);
            tv_mts_cs_issues_name = view.findViewById(R.id.tv_mts_cs_issues_name);
        }
    }

    /**
     * Ids are positions, so they change whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
