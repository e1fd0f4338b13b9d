/*
 * Contract that RobotP drives on the robot screen. It delivers the chat rows (each row a list of
 * items), the user's current problem, an FAQ to open, and whether configs loaded.
 */
package com.velvibex.cs.ui.robot;

import com.velvibex.cs.base.IBaseView;
import com.velvibex.cs.repository.modle.FAQInfo;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.repository.modle.RobotIssuesItem;

import java.util.List;

public interface IRobotView extends IBaseView {
    void showList(List<List<RobotIssuesItem>> list);

    /**
     * @param problemInfo null when the user has no current problem
     */
    void onGetProblemInfo(ProblemInfo problemInfo);

    void toFAQPage(FAQInfo faqInfo);

    void onGetConfigsSuccess();

    void onGetConfigsFail();
}
