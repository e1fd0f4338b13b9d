/*
 * Holds either a ProblemInfo or a PMessage. Each constructor sets one and leaves the other null,
 * so the kind of row shows in which getter returns non-null.
 */
package com.velvibex.cs.repository.modle;

/**
 * One row of the staff chat: either the problem header (msgId -100, so it sorts first) or a
 * message.
 */
public class ProblemAndMsg {
    private ProblemInfo problemInfo;
    private PMessage pMessage;

    public ProblemAndMsg(ProblemInfo problemInfo) {
        this.problemInfo = problemInfo;
    }

    public ProblemAndMsg(PMessage pMessage) {
        this.pMessage = pMessage;
    }

    public long getMsgId() {
        return pMessage != null ? pMessage.getMsgId() : -100L;
    }

    public ProblemInfo getProblemInfo() {
        return problemInfo;
    }

    public PMessage getpMessage() {
        return pMessage;
    }
}
