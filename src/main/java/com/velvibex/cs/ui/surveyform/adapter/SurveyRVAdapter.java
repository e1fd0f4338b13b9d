/*
 * Builds the rows of a survey list, where each row is one of four kinds: a text field, a picture
 * upload area, a single-choice radio group or a multiple-choice checkbox list. onCreateViewHolder
 * picks a layout and holder class from the view type. onBindViewHolder then dispatches on the
 * holder's class to the matching helper (form, pics, single or multiple), which fills that row.
 * Picture rows forward taps on their upload area to an OnClickChoicePics listener with the bound
 * position. Multiple-choice rows each own a nested MultipleChoiceItemRVAdapter that shows the
 * choices as checkboxes.
 */
package com.velvibex.cs.ui.surveyform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.modle.ChoiceItem;
import com.velvibex.cs.ui.adapter.PicsUploadRVAdapter;

import java.util.ArrayList;
import java.util.List;

public class SurveyRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The codes run from 1 to 4, each one more than the previous: FORM is 1, PICS is 2,
     * SINGLE_CHOICE is 3 and MULTIPLE_CHOICE is 4.
     */
    private static final int VIEW_TYPE_FORM = 1;
    private static final int VIEW_TYPE_PICS = VIEW_TYPE_FORM + 1;
    private static final int VIEW_TYPE_SINGLE_CHOICE = VIEW_TYPE_PICS + 1;
    private static final int VIEW_TYPE_MULTIPLE_CHOICE = VIEW_TYPE_SINGLE_CHOICE + 1;

    private LayoutInflater layoutInflater;

    private SurveyRVAdapter() {
    }

    public SurveyRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Each inflate passes parent with attachToRoot false, so the layout params come from the
     * RecyclerView while the RecyclerView itself does the attaching.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 解析View
        // 判断viewType，创建不同的view
        if(viewType == VIEW_TYPE_PICS) {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_survey_pics, parent, false);
            // View-ViewHolder
            RecyclerView.ViewHolder viewHolder = new ViewHolderPics(view);
            return viewHolder;
        } else if(viewType == VIEW_TYPE_SINGLE_CHOICE) {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_survey_single_choice, parent, false);
            // View-ViewHolder
            RecyclerView.ViewHolder viewHolder = new ViewHolderSingle(view);
            return viewHolder;
        } else if(viewType == VIEW_TYPE_MULTIPLE_CHOICE) {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_survey_multiple_choice, parent, false);
            // View-ViewHolder
            RecyclerView.ViewHolder viewHolder = new ViewHolderMultiple(view);
            return viewHolder;
        } else {
            // Any viewType other than the pics, single and multiple codes falls through to here,
            // VIEW_TYPE_FORM included.
            View view = layoutInflater.inflate(R.layout.mts_cs_item_survey_form, parent, false);
            // View-ViewHolder
            RecyclerView.ViewHolder viewHolder = new ViewHolderForm(view);
            return viewHolder;
        }
    }

    /**
     * The switch is on holder class rather than view type, so each helper gets the holder type it
     * was built for. A holder of any other class is left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolderForm) {
            form((ViewHolderForm) holder,position);
        } else if(holder instanceof ViewHolderPics) {
            pics((ViewHolderPics) holder, position);
        } else if (holder instanceof ViewHolderSingle) {
            single((ViewHolderSingle) holder, position);
        } else if (holder instanceof ViewHolderMultiple) {
            multiple((ViewHolderMultiple) holder, position);
        }
    }

    /**
     * Every position reports VIEW_TYPE_FORM, so onCreateViewHolder only builds form holders.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_FORM;
    }

    private void form(ViewHolderForm holder,int position) {
        holder.tv_mts_cs_survey_item_name.setText("");
    }

    private OnClickChoicePics onClickChoicePics;

    /**
     * position is final so the anonymous listener can capture it; the upload-area tap reports this
     * bound position, and does nothing while no OnClickChoicePics is set.
     */
    private void pics(ViewHolderPics holder,final int position) {
        holder.tv_mts_cs_survey_item_name.setText("");
        holder.ll_mts_cs_upload_pics.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // 自定义接口
                if(null != onClickChoicePics) onClickChoicePics.onClick(position);

            }
        });
        // adapter事件-点击事件
        holder.picsUploadRVAdapter.setOnItemClick(new OnItemClick<String>() {
            @Override
            public void onClick(int p, View view, String item) {

            }
        });

        // adapter事件-删除事件
        holder.picsUploadRVAdapter.setOnItemDel(new OnItemDel<String>() {
            @Override
            public void onDel(int p, View view, String item) {

            }
        });
    }

    /**
     * The radio buttons are rebuilt on every bind instead of being kept in the holder.
     */
    private void single(ViewHolderSingle holder,int p) {
        holder.tv_mts_cs_survey_item_name.setText("");

        // Clearing first stops a recycled group from piling up buttons from earlier binds.
        holder.rg_mts_cs_survey_group.removeAllViews();
        // Four buttons are added on each bind.
        for (int i = 0; i < 4; i++) {
            // Inflated with a null root, so the RadioGroup applies its own layout params when
            // addView runs.
            RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.mts_cs_item_survey_single_choice_item, null);
            radioButton.setText("");
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                }
            });
            holder.rg_mts_cs_survey_group.addView(radioButton);
        }
    }

    private void multiple(ViewHolderMultiple holder, final int p) {
        holder.tv_mts_cs_survey_item_name.setText("");
        // 嵌套的子adapter-显示列表
        holder.multipleChoiceItemRVAdapter.setList(new ArrayList<ChoiceItem>());
        // adapter事件
        holder.multipleChoiceItemRVAdapter.setOnItemClick(new OnItemClick<List<ChoiceItem>>() {
            @Override
            public void onClick(int i, View view, List<ChoiceItem> item) {

            }
        });

    }

    public void onPicsSelected(int p, List<String> pathList) {
    }

    /**
     * Receives the adapter position of the pictures row whose upload area was tapped.
     */
    interface OnClickChoicePics {
        void onClick(int position);
    }
    public void setOnClickChoicePics(OnClickChoicePics onClickChoicePics) {
        this.onClickChoicePics = onClickChoicePics;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Ids equal positions, so a row's id changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the label and text field once per holder so that binding does not repeat
     * findViewById.
     */
    static class ViewHolderForm extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_survey_item_name;
        EditText edt_mts_cs_survey_item_form;

        ViewHolderForm(View itemView) {
            super(itemView);
            tv_mts_cs_survey_item_name = (TextView) itemView.findViewById(R.id.tv_mts_cs_survey_item_name);
            edt_mts_cs_survey_item_form = (EditText) itemView.findViewById(R.id.edt_mts_cs_survey_item_form);
        }
    }

    /**
     * Each pictures holder creates its own PicsUploadRVAdapter and attaches it to the nested list
     * once, in the constructor.
     */
    static class ViewHolderPics extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_survey_item_name;
        LinearLayout ll_mts_cs_upload_pics;
        RecyclerView rv_mts_cs_pre_upload_pics;
        PicsUploadRVAdapter picsUploadRVAdapter;

        ViewHolderPics(View itemView) {
            super(itemView);
            tv_mts_cs_survey_item_name = (TextView) itemView.findViewById(R.id.tv_mts_cs_survey_item_name);
            ll_mts_cs_upload_pics = (LinearLayout) itemView.findViewById(R.id.ll_mts_cs_upload_pics);
            rv_mts_cs_pre_upload_pics = (RecyclerView) itemView.findViewById(R.id.rv_mts_cs_pre_upload_pics);
            picsUploadRVAdapter = new PicsUploadRVAdapter(itemView.getContext());

            // Horizontal with reverseLayout true, so the pictures are laid out starting from the
            // end edge of the strip.
            rv_mts_cs_pre_upload_pics.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, true));
            // Keeps the inner list out of nested scrolling with the outer survey list.
            rv_mts_cs_pre_upload_pics.setNestedScrollingEnabled(false);
            // Tells the inner RecyclerView that adapter changes do not change its own size, so it
            // can skip a full relayout.
            rv_mts_cs_pre_upload_pics.setHasFixedSize(true);
            rv_mts_cs_pre_upload_pics.setAdapter(picsUploadRVAdapter);
        }
    }

    static class ViewHolderSingle extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_survey_item_name;
        RadioGroup rg_mts_cs_survey_group;

        ViewHolderSingle(View itemView) {
            super(itemView);
            tv_mts_cs_survey_item_name = (TextView) itemView.findViewById(R.id.tv_mts_cs_survey_item_name);
            rg_mts_cs_survey_group = (RadioGroup) itemView.findViewById(R.id.rg_mts_cs_survey_group);
        }
    }

    /**
     * Holds a nested checkbox list whose adapter is created once here; multiple() swaps in that
     * adapter's list on each bind.
     */
    static class ViewHolderMultiple extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_survey_item_name;
        RecyclerView rv_mts_cs_survey_item_multiple_check;

        MultipleChoiceItemRVAdapter multipleChoiceItemRVAdapter;

        ViewHolderMultiple(View itemView) {
            super(itemView);
            // 绑定
            tv_mts_cs_survey_item_name = (TextView) itemView.findViewById(R.id.tv_mts_cs_survey_item_name);

            // 嵌套的列表
            rv_mts_cs_survey_item_multiple_check = (RecyclerView) itemView.findViewById(R.id.rv_mts_cs_survey_item_multiple_check);
            multipleChoiceItemRVAdapter = new MultipleChoiceItemRVAdapter(itemView.getContext());

            // The default LinearLayoutManager is vertical, so the choices stack one below another.
            rv_mts_cs_survey_item_multiple_check.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rv_mts_cs_survey_item_multiple_check.setNestedScrollingEnabled(false);
            rv_mts_cs_survey_item_multiple_check.setHasFixedSize(true);
            rv_mts_cs_survey_item_multiple_check.setAdapter(multipleChoiceItemRVAdapter);
        }
    }

}
