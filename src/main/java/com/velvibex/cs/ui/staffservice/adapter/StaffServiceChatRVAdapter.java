/*
 * Renders a chat thread of ProblemAndMsg entries with a user-side and a staff-side row layout.
 * getItemViewType chooses the layout, and onBindViewHolder sends a user row to problemInfo (a
 * question with up to three pictures) or msgUser, and a staff row to msgStaff. Message bodies are
 * parsed as JSON with short or long keys to choose between a text bubble and a single image. Image
 * paths are the CSLib OSS base URL plus a folder and file name, loaded with Glide, and any tapped
 * image opens in the one BigPicLookDialog owned by the adapter.
 */
package com.velvibex.cs.ui.staffservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.PxDpU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.sdk.CSLib;

import java.util.ArrayList;
import java.util.List;

public class StaffServiceChatRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list reference from the constructor or setList, not a copy.
     */
    private List<ProblemAndMsg> list = new ArrayList<>();
    private OnItemClick<ProblemAndMsg> onItemClick;
    private LayoutInflater layoutInflater;
    /**
     * View type values returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static final int TYPE_CHAT_USER = 1;
    private static final int TYPE_CHAT_STAFF = 2;
    /**
     * Built in both public constructors from their context and shared by every image tap in all
     * rows, including those in nested picture lists.
     */
    private BigPicLookDialog bigPicLookDialog;


    private StaffServiceChatRVAdapter() {

    }

    public StaffServiceChatRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        bigPicLookDialog = new BigPicLookDialog(context);
    }

    public StaffServiceChatRVAdapter(Context context, List<ProblemAndMsg> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        bigPicLookDialog = new BigPicLookDialog(context);
    }

    public void setList(List<ProblemAndMsg> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Problem info takes priority over a message. An entry with neither also gets the user layout,
     * and msgUser then hides its text and image. Example: a message with typeId 2 gives
     * TYPE_CHAT_STAFF, and typeId 1 gives TYPE_CHAT_USER.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).getProblemInfo() != null) {
            return TYPE_CHAT_USER;
        }
        if (list.get(position).getpMessage() != null) {
            if (list.get(position).getpMessage().getTypeId() == 1) {
                return TYPE_CHAT_USER;
            } else {
                return TYPE_CHAT_STAFF;
            }
        }

        return TYPE_CHAT_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_CHAT_USER inflates the staff layout.
        if (viewType == TYPE_CHAT_USER) {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_chat_user, parent, false);
            return new ViewHolderUser(view);
        } else {
            View view = layoutInflater.inflate(R.layout.mts_cs_item_chat_staff, parent, false);
            return new ViewHolderStaff(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Routing goes by holder class, so a user holder goes to problemInfo only when the entry
        // has problem info, and to msgUser otherwise.
        if (holder instanceof ViewHolderUser) {
            if (list.get(position).getProblemInfo() != null) {
                problemInfo((ViewHolderUser) holder, position);
            } else {
                msgUser((ViewHolderUser) holder, position);
            }
        } else {
            // Staff holders are only made for entries with a non-null message, which msgStaff
            // relies on.
            msgStaff((ViewHolderStaff) holder, position);
        }

        // Unlike the image taps, this is a plain click listener, so repeated taps each reach the
        // callback; the position is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onClick(position, v, list.get(position));
                }
            }
        });
    }

    /**
     * Shows the question text and a nested horizontal list of its pictures, and always hides the
     * single-image view.
     */
    private void problemInfo(ViewHolderUser holder, int position) {
        ProblemInfo problemInfo = list.get(position).getProblemInfo();

        //chat01 显示
        holder.tv_mts_cs_user_chat_01.setVisibility(View.VISIBLE);
        holder.tv_mts_cs_user_chat_01.setText(problemInfo.getProblem());

        //图片显示
        if (StringU.isNullOrEmpty(problemInfo.getPic1()) && StringU.isNullOrEmpty(problemInfo.getPic2()) && StringU.isNullOrEmpty(problemInfo.getPic3())) {
            holder.rv_mts_cs_user_list_pics.setVisibility(View.GONE);
        } else {
            holder.rv_mts_cs_user_list_pics.setVisibility(View.VISIBLE);

            // Paths are added in pic1, pic2, pic3 order and empty fields are skipped, so this
            // branch yields one to three paths.
            List<String> picPathList = new ArrayList<>();
            if (StringU.isNotNullOrEmpty(problemInfo.getPic1())) {
                picPathList.add(CSLib.getInstance().getOssUrl() + "css/sdk/" + problemInfo.getPic1());
            }
            if (StringU.isNotNullOrEmpty(problemInfo.getPic2())) {
                picPathList.add(CSLib.getInstance().getOssUrl() + "css/sdk/" + problemInfo.getPic2());
            }
            if (StringU.isNotNullOrEmpty(problemInfo.getPic3())) {
                picPathList.add(CSLib.getInstance().getOssUrl() + "css/sdk/" + problemInfo.getPic3());
            }


            ViewGroup.LayoutParams layoutParams = holder.rv_mts_cs_user_list_pics.getLayoutParams();

            // Width in dp is 54 per image plus 10 between images, for example 3 images give 3*54 +
            // 2*10 = 182 dp before dip2px turns it into pixels. Zero images would give -10, which
            // is clamped to 0.
            int width = picPathList.size() * 54 + (picPathList.size() - 1) * 10;
            if (width < 0) {
                width = 0;
            }
            layoutParams.width = PxDpU.dip2px(width);


            holder.rv_mts_cs_user_list_pics.setLayoutParams(layoutParams);

            // Swapping the nested adapter's list rebinds its cells. The listener is reset on each
            // bind so a tap opens the dialog with the full URL of the tapped picture.
            holder.picsShowRVAdapter.setPicPathList(picPathList);
            holder.picsShowRVAdapter.setOnItemClick(new OnItemClick<String>() {
                @Override
                public void onClick(int position, View view, String data) {
                    if (bigPicLookDialog != null) {
                        bigPicLookDialog.show(data);
                    }
                }
            });
        }

        // A recycled holder may have shown an image message, so the single-image view is hidden
        // here.
        holder.iv_mts_cs_user_single_pic.setVisibility(View.GONE);

    }

    private void msgUser(ViewHolderUser holder, int position) {

        PMessage pMessage = list.get(position).getpMessage();

        // A null message or an empty body skips parsing and hides both the text and the image.
        if (pMessage != null && StringU.isNotNullOrEmpty(pMessage.getMessage())) {// 判断 是字符串还是对象

            // These defaults survive when the body is not a JSON object or parsing throws, so such
            // a message shows as an empty text bubble.
            int type = 1;
            String text = "";
            try {
                JsonElement jsonElement = JsonParser.parseString(pMessage.getMessage());
                if (StringU.isJsonObject(jsonElement)) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // "t" is read before "type", and "m" before "msg". Example:
                    // {"t":2,"m":"a.png"} gives an image at base URL + "css/sdk/a.png". If a value
                    // has the wrong kind, the exception is caught and fields not yet read keep
                    // their defaults.
                    if (jsonObject.has("t")) {
                        type = jsonObject.get("t").getAsInt();
                    } else if (jsonObject.has("type")) {
                        type = jsonObject.get("type").getAsInt();
                    }

                    if (jsonObject.has("m")) {
                        text = jsonObject.get("m").getAsString();
                    } else if (jsonObject.has("msg")) {
                        text = jsonObject.get("msg").getAsString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only type 2 is shown as an image, and every other value is shown as text.
            if (type == 2) {//图片
                holder.tv_mts_cs_user_chat_01.setVisibility(View.GONE);

                holder.iv_mts_cs_user_single_pic.setVisibility(View.VISIBLE);

                String itemPath = CSLib.getInstance().getOssUrl() + "css/sdk/" + text;
                LogU.d("itemPath = " + itemPath);

                // The listener keeps this bind's itemPath, so a tap opens the image that belongs
                // to this row.
                holder.iv_mts_cs_user_single_pic.setOnClickListener(new OnceClickListener() {
                    @Override
                    public void onOnceClick(View v) {
                        if (bigPicLookDialog != null) {
                            bigPicLookDialog.show(itemPath);
                        }
                    }
                });
                // Same tag check as PicsShowRVAdapter: an unchanged path on a recycled view
                // triggers no new Glide load.
                if (!itemPath.equals(holder.iv_mts_cs_user_single_pic.getTag(R.id.mts_cs_user_chat_single_img_tag))) {
                    Glide.with(holder.iv_mts_cs_user_single_pic.getContext())
                            .load(itemPath)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                                    .error(R.drawable.mts_cs_bg_pic_error)
                                    .centerCrop()
                            )
                            .into(holder.iv_mts_cs_user_single_pic);

                    holder.iv_mts_cs_user_single_pic.setTag(R.id.mts_cs_user_chat_single_img_tag, itemPath);
                }
            } else {//文本
                holder.iv_mts_cs_user_single_pic.setVisibility(View.GONE);

                holder.tv_mts_cs_user_chat_01.setVisibility(View.VISIBLE);
                holder.tv_mts_cs_user_chat_01.setText(text);
            }
        } else {
            // Both views are hidden so a recycled row shows nothing stale.
            holder.tv_mts_cs_user_chat_01.setVisibility(View.GONE);
            holder.iv_mts_cs_user_single_pic.setVisibility(View.GONE);
        }

        // Message rows never use the nested picture list, which only problemInfo shows.
        holder.rv_mts_cs_user_list_pics.setVisibility(View.GONE);
    }

    /**
     * Same parsing and display rules as msgUser, except that staff images come from the
     * "css/backend/" folder instead of "css/sdk/".
     */
    private void msgStaff(ViewHolderStaff holder, int position) {
        PMessage pMessage = list.get(position).getpMessage();

        // No null check on pMessage is needed, because getItemViewType only returns the staff type
        // when a message is present.
        if (StringU.isNotNullOrEmpty(pMessage.getMessage())) {// 判断 是字符串还是对象

            int type = 1;
            String text = "";
            try {
                JsonElement jsonElement = JsonParser.parseString(pMessage.getMessage());
                if (StringU.isJsonObject(jsonElement)) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.has("t")) {
                        type = jsonObject.get("t").getAsInt();
                    } else if (jsonObject.has("type")) {
                        type = jsonObject.get("type").getAsInt();
                    }

                    if (jsonObject.has("m")) {
                        text = jsonObject.get("m").getAsString();
                    } else if (jsonObject.has("msg")) {
                        text = jsonObject.get("msg").getAsString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (type == 2) {//图片
                holder.tv_mts_cs_staff_chat_01.setVisibility(View.GONE);

                holder.iv_mts_cs_staff_single_pic.setVisibility(View.VISIBLE);

                String itemPath = CSLib.getInstance().getOssUrl() + "css/backend/" + text;
                LogU.d("itemPath = " + itemPath);

                holder.iv_mts_cs_staff_single_pic.setOnClickListener(new OnceClickListener() {
                    @Override
                    public void onOnceClick(View v) {
                        if (bigPicLookDialog != null) {
                            bigPicLookDialog.show(itemPath);
                        }
                    }
                });
                // This reuses the user tag key, but tags are stored per view, so it only compares
                // against this staff image view's own last path.
                if (!itemPath.equals(holder.iv_mts_cs_staff_single_pic.getTag(R.id.mts_cs_user_chat_single_img_tag))) {
                    Glide.with(holder.iv_mts_cs_staff_single_pic.getContext())
                            .load(itemPath)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                                    .error(R.drawable.mts_cs_bg_pic_error)
                                    .centerCrop()
                            )
                            .into(holder.iv_mts_cs_staff_single_pic);

                    holder.iv_mts_cs_staff_single_pic.setTag(R.id.mts_cs_user_chat_single_img_tag, itemPath);
                }
            } else {//文本
                holder.iv_mts_cs_staff_single_pic.setVisibility(View.GONE);

                holder.tv_mts_cs_staff_chat_01.setVisibility(View.VISIBLE);
                holder.tv_mts_cs_staff_chat_01.setText(text);
            }
        } else {
            holder.tv_mts_cs_staff_chat_01.setVisibility(View.GONE);
            holder.iv_mts_cs_staff_single_pic.setVisibility(View.GONE);
        }

        // The unread marker is hidden on every bind.
        holder.iv_mts_cs_staff_chat_unread.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Row views for staff messages, looked up once when the holder is created; the keys list is
     * found through the robot content id.
     */
    static class ViewHolderStaff extends RecyclerView.ViewHolder {

        TextView tv_mts_cs_staff_chat_01;
        RecyclerView rv_mts_cs_staff_keys;
        ImageView iv_mts_cs_staff_single_pic;
        TextView tv_mts_cs_staff_chat_02;
        ImageView iv_mts_cs_staff_chat_unread;

        ViewHolderStaff(@NonNull View itemView) {
            super(itemView);
            tv_mts_cs_staff_chat_01 = itemView.findViewById(R.id.tv_mts_cs_staff_chat_01);
            rv_mts_cs_staff_keys = itemView.findViewById(R.id.rv_mts_cs_robot_content);
            iv_mts_cs_staff_single_pic = itemView.findViewById(R.id.iv_mts_cs_staff_single_pic);
            tv_mts_cs_staff_chat_02 = itemView.findViewById(R.id.tv_mts_cs_staff_chat_02);
            iv_mts_cs_staff_chat_unread = itemView.findViewById(R.id.iv_mts_cs_staff_chat_unread);
        }
    }

    /**
     * Each user holder owns its own PicsShowRVAdapter, wired once here, so binds only swap its
     * list and its click listener.
     */
    static class ViewHolderUser extends RecyclerView.ViewHolder {

        ImageView iv_mts_cs_user_photo;


        TextView tv_mts_cs_user_chat_01;

        RecyclerView rv_mts_cs_user_list_pics;// List

        ImageView iv_mts_cs_user_single_pic;

        PicsShowRVAdapter picsShowRVAdapter;

        ViewHolderUser(@NonNull View itemView) {
            super(itemView);
            iv_mts_cs_user_photo = itemView.findViewById(R.id.iv_mts_cs_user_photo);

            tv_mts_cs_user_chat_01 = itemView.findViewById(R.id.tv_mts_cs_user_chat_01);

            rv_mts_cs_user_list_pics = itemView.findViewById(R.id.rv_mts_cs_user_list_pics);
            iv_mts_cs_user_single_pic = itemView.findViewById(R.id.iv_mts_cs_user_single_pic);

            picsShowRVAdapter = new PicsShowRVAdapter(itemView.getContext());

            rv_mts_cs_user_list_pics.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Nested scrolling is off so the inner list does not take part in the outer chat
            // list's scrolling, and its fixed size matches the width that problemInfo sets itself.
            rv_mts_cs_user_list_pics.setNestedScrollingEnabled(false);
            rv_mts_cs_user_list_pics.setHasFixedSize(true);
            rv_mts_cs_user_list_pics.setAdapter(picsShowRVAdapter);

        }
    }

    /**
     * The callback is read at click time, so it may be set before or after rows are bound.
     */
    public void setOnItemClick(OnItemClick<ProblemAndMsg> onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * As in PicsShowRVAdapter, the id equals the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
