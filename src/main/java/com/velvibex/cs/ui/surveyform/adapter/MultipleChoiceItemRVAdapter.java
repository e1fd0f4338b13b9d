/*
 * Shows a list of ChoiceItem objects as checkboxes and keeps each item's chosen flag in step with
 * its checkbox. The list is held by reference: the constructor and setList store the caller's
 * list, and each check change writes into that same list. After a write, the whole list is passed
 * to the OnItemClick callback along with the row position and the checkbox.
 */
package com.velvibex.cs.ui.surveyform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.modle.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceItemRVAdapter extends RecyclerView.Adapter<MultipleChoiceItemRVAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Starts empty so getItemCount returns 0 until a list is supplied.
     */
    private List<ChoiceItem> list = new ArrayList<>();

    /**
     * Private so callers must pass a Context; this constructor would leave layoutInflater null for
     * onCreateViewHolder.
     */
    private MultipleChoiceItemRVAdapter() {
    }

    public MultipleChoiceItemRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public MultipleChoiceItemRVAdapter(Context context, List<ChoiceItem> list) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public List<ChoiceItem> getList() {
        return list;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView, so the caller must trigger a
     * refresh for rows to change.
     */
    public void setList(List<ChoiceItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 解析View
        View view = layoutInflater.inflate(R.layout.mts_cs_item_survey_multiple_choice_item, parent, false);
        // View-ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The old listener is removed before setChecked so that binding a recycled row does not
        // fire the previous row's listener and overwrite that item's chosen flag.
        holder.cb_mts_cs_survey_child.setOnCheckedChangeListener(null);
        holder.cb_mts_cs_survey_child.setChecked(list.get(position).isChosen());
        holder.cb_mts_cs_survey_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured at bind time, so the write goes to the element at that
                // index.
                list.get(position).setChosen(isChecked);
                if(null != onItemClick) onItemClick.onClick(position, buttonView, list);

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cb_mts_cs_survey_child;

        ViewHolder(View itemView) {
            super(itemView);
            cb_mts_cs_survey_child = (CheckBox) itemView.findViewById(R.id.cb_mts_cs_survey_child);
        }
    }

    private OnItemClick<List<ChoiceItem>> onItemClick;

    public void setOnItemClick(OnItemClick<List<ChoiceItem>> onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Ids equal positions, so a row's id changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
