/*
 * Runs the customer-service robot screen: it builds its views, sends user actions to the RobotP
 * presenter, and implements IRobotView to receive the results. loadData asks RobotP for configs
 * and the prologue, and the answers come back through the IRobotView methods below. A tapped FAQ
 * link goes to RobotP.getFAQ and returns through toFAQPage. The contact button's problem lookup
 * returns through onGetProblemInfo, which picks the next screen and passes the problem along as an
 * intent extra.
 */
package com.velvibex.cs.ui.robot;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.repository.modle.FAQInfo;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.repository.modle.RobotIssuesItem;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.ui.faq.FAQActivity;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.cs.ui.robot.adapter.FAQClassEnum;
import com.velvibex.cs.ui.robot.adapter.OnFAQClassClick;
import com.velvibex.cs.ui.robot.adapter.RobotCharRVAdapter;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Robot home screen, opened by CSLib.enter: the robot's prologue with numbered FAQ links, and a
 * contact-staff button that routes by the user's current problem.
 */
public class RobotAct extends BaseBindPActivity implements IRobotView {
    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;
    private RecyclerView rv_mts_cs_robot_chat;
    private Button btn_mts_cs_contact_staff;

    private RobotP robotP;
    /**
     * The adapter gets this same list instance and the field is final, so showList refills it in
     * place rather than swapping in a new list.
     */
    private final List<List<RobotIssuesItem>> robotChatList = new ArrayList<>();
    private RobotCharRVAdapter robotCharRVAdapter;

    @Override
    public BasePresenter initPresenter() {
        // The assignment keeps a typed reference for later calls. The click listeners and loadData
        // all call robotP, so they depend on this having run first.
        return robotP = new RobotP();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_robot);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);
        rv_mts_cs_robot_chat = findViewById(R.id.rv_mts_cs_robot_chat);
        btn_mts_cs_contact_staff = findViewById(R.id.btn_mts_cs_contact_staff);

        // The game name from CSLib fills the placeholder in the title string resource.
        tv_mts_cs_title_back_name.setText(String.format(getString(R.string.mts_cs_title_x_game_cs_center), CSLib.getInstance().getGameName()));

        rv_mts_cs_robot_chat.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        robotCharRVAdapter = new RobotCharRVAdapter(this, robotChatList);
        // The item kind argument is ignored; a tapped link is looked up by its id alone.
        robotCharRVAdapter.setOnFAQClassClick(new OnFAQClassClick() {
            @Override
            public void onClick(FAQClassEnum type, long id) {
                robotP.getFAQ(id);
            }
        });
        rv_mts_cs_robot_chat.setAdapter(robotCharRVAdapter);
    }

    @Override
    public void setViewsEvent() {
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                onBackPressed();
            }
        });
        btn_mts_cs_contact_staff.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                robotP.getIfHaveProblemInfo();
            }
        });
    }

    @Override
    public void loadData() {
        // The prologue is fetched at once: the configs answer may never come (offline, HTTP error).
        robotP.load();
        robotP.getPrologue();
    }

    @Override
    public void showList(List<List<RobotIssuesItem>> list) {
        // Clearing before addAll makes each call replace the whole chat rather than append to it.
        // An empty list blanks the screen.
        robotChatList.clear();
        robotChatList.addAll(list);
        robotCharRVAdapter.notifyDataSetChanged();
    }

    /**
     * No problem, rejected (2), finished (4) or already rated (3 with a score): new problem form.
     * Waiting (0): the form's waiting view. In service (1) or closed awaiting a score: staff chat.
     */
    @Override
    public void onGetProblemInfo(ProblemInfo problemInfo) {
        // Null is tested in each branch, so a null result reaches only the last branch. The
        // problem travels as the problem_info extra for the next screen to read.
        if (problemInfo != null && problemInfo.getStatus() == 0) {
            startActivity(new Intent(this, IssuesSubmitAct.class).putExtra("problem_info", problemInfo));
        } else if (problemInfo != null && (problemInfo.getStatus() == 1
                || (problemInfo.getStatus() == 3 && problemInfo.getScore() == 0))) {
            startActivity(new Intent(this, StaffServiceAct.class).putExtra("problem_info", problemInfo));
        } else {
            IssuesSubmitAct.startShow(this);
        }
    }

    @Override
    public void toFAQPage(FAQInfo faqInfo) {
        // The FAQ travels in the faq_info extra, which only compiles if FAQInfo is Serializable or
        // Parcelable.
        startActivity(new Intent(this, FAQActivity.class).putExtra("faq_info", faqInfo));
    }

    @Override
    public void onGetConfigsSuccess() {
        // The robot avatar URL may have arrived after the list was shown.
        robotCharRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetConfigsFail() {
        // Only logged; the list already shown stays usable.
        LogU.e("robot configs load fail, default poll configs and avatar are used");
    }
}
