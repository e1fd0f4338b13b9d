/*
 * Binds stored users to rows of the switch-account popup; each row shows an account-type icon, the
 * account (phone numbers masked) and the time since last login. Tapping a row passes its user to
 * OnItemClick. Tapping its close icon asks for confirmation in one shared two-button dialog.
 * Confirming removes the user from the adapter's list and from UserHelper storage, then hands the
 * remaining list to OnItemDelResidue.
 */
package com.velvibex.micasdk.ui.switchaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountListAdapter extends RecyclerView.Adapter<SwitchAccountListAdapter.SwitchAccountListViewHolder> {
    /**
     * The constructor stores the caller's list reference itself, so removals here change the same
     * list the fragment passed in.
     */
    private List<User> list = new ArrayList<>();
    /**
     * Created with the context of the first row that asks for a delete and reused afterwards; each
     * show gets the listener of the row just tapped.
     */
    private TwoBtnNoticeDialog delCommitDialog;
    private OnItemClick<User> onItemClick;
    private OnItemDelResidue onItemDelResidue;

    public void setOnItemClick(OnItemClick<User> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemDelResidue(OnItemDelResidue onItemDelResidue) {
        this.onItemDelResidue = onItemDelResidue;
    }

    public SwitchAccountListAdapter(List<User> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public SwitchAccountListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mts_switch_account_item, parent, false);
        return new SwitchAccountListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwitchAccountListViewHolder holder, final int position) {
        // The user is captured per bind so that a confirmed delete finds it by identity in the
        // list, not by the bound position.
        final User item = list.get(position);
        holder.rl_mts_to_login_this_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's handler only uses the user argument, not position.
                if (null != onItemClick) {
                    onItemClick.onClick(position, holder.itemView, item);
                }
            }
        });

        holder.iv_mts_switch_account_operate.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                showDelCommitDialog(holder.context, new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onRightBtnClick() {
                        // The bound position may be stale after earlier removals
                        int index = list.indexOf(item);
                        list.remove(item);
                        // The user is removed from persistent storage as well as from this list,
                        // so it is gone the next time the list is loaded.
                        UserHelper.getInstance().delItemInUserList(holder.context, item);
                        // indexOf returns -1 when the user is no longer in the list, for example
                        // after a second confirm on the same row; then nothing is notified.
                        if (index >= 0) {
                            notifyItemRemoved(index);
                        }
                        if (null != onItemDelResidue) {
                            // The callback gets the same list instance, already trimmed, which the
                            // fragment uses to choose the next selection.
                            onItemDelResidue.onResidue(list);
                        }
                    }

                    @Override
                    public void onLeftBtnClick() {

                    }
                });
            }
        });

        if (item.isEmailUser()) {
            holder.iv_mts_ic_account_type.setImageResource(R.drawable.mts_ic_email);
            holder.tv_mts_account_name.setText(item.getAccount());

        } else {
            holder.iv_mts_ic_account_type.setImageResource(R.drawable.mts_ic_phone);
            holder.tv_mts_account_name.setText(StringU.coverPhoneNum(item.getAccount()));
        }
        String spaceOfTimes = TimeU.getSpaceOfTimes(item.getLastLoginTime(), System.currentTimeMillis());
        holder.tv_mts_last_login_time.setText(String.format(holder.context.getString(R.string.mts_last_login_time_tip), spaceOfTimes));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class SwitchAccountListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_mts_to_login_this_account;
        ImageView iv_mts_ic_account_type, iv_mts_switch_account_operate;
        TextView tv_mts_account_name;
        TextView tv_mts_last_login_time;
        Context context;

        public SwitchAccountListViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_mts_to_login_this_account = itemView.findViewById(R.id.rl_mts_to_login_this_account);
            iv_mts_ic_account_type = itemView.findViewById(R.id.iv_mts_ic_account_type);
            tv_mts_account_name = itemView.findViewById(R.id.tv_mts_account_name);
            tv_mts_last_login_time = itemView.findViewById(R.id.tv_mts_last_login_time);
            iv_mts_switch_account_operate = itemView.findViewById(R.id.iv_mts_switch_account_operate);
            // Rows reuse the bar's arrow view id, but here it shows a close icon and its click
            // starts a delete.
            iv_mts_switch_account_operate.setImageResource(R.drawable.mts_ic_close_03);
            context = itemView.getContext();
        }
    }

    private void showDelCommitDialog(Context context, TwoBtnNoticeDialog.OnDialogClick listener) {
        if (null == delCommitDialog) {
            delCommitDialog = new TwoBtnNoticeDialog(context);
        }
        // Text is reset on every show. The first button text is cancel and the second is confirm;
        // only onRightBtnClick performs the delete.
        delCommitDialog.setContent(context.getString(R.string.mts_sure_or_not_del_account_history_item));
        delCommitDialog.setBtnText(context.getString(R.string.mts_cancel), context.getString(R.string.mts_make_sure));
        delCommitDialog.show(listener);
    }


    public interface OnItemDelResidue {
        /**
         * The callback after the item has been deleted, returns the remaining item
         * @param list residue item list
         */
        void onResidue(List<User> list);
    }
}
