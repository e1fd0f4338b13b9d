/*
 * Callback for a tapped robot link, giving its kind and id.
 */
package com.velvibex.cs.ui.robot.adapter;

public interface OnFAQClassClick {
    void onClick(FAQClassEnum type, long id);
}
