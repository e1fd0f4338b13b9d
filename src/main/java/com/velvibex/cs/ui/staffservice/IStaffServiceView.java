/*
 * Contract for the staff chat screen: load failure, older message pages before a given id, a sent
 * message, the oldest reached, and a submitted score.
 */
package com.velvibex.cs.ui.staffservice;

import com.velvibex.cs.base.IBaseView;
import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

public interface IStaffServiceView extends IBaseView {
    void onLoadDataFail();

    void onGetPreviousMsgList(long previousByMsgId, int limit, List<PMessage> msgList);

    void onSendMsgSuccess(PMessage pMessage);

    void onMsgListIsFinalTop();

    void onScoreSuccess(int score);
}
