/*
 * Mutable chosen flag for one option; it starts as false.
 */
package com.velvibex.cs.repository.modle;

/**
 * One option of a multiple-choice survey question.
 */
public class ChoiceItem {
    private boolean chosen;

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
