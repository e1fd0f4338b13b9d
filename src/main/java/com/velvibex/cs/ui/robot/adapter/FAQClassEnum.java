/*
 * Holds the only robot item kind, FAQ, paired with its type_id string "1".
 */
package com.velvibex.cs.ui.robot.adapter;

/**
 * Robot item kinds; the type is the item's type_id string.
 */
public enum FAQClassEnum {
    FAQ("1");

    private final String type;

    FAQClassEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
