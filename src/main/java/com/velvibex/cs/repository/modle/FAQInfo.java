/*
 * Serializable, so the whole entry can be put into an Intent extra. Gson fills title and content,
 * which have no setters.
 */
package com.velvibex.cs.repository.modle;

import java.io.Serializable;

/**
 * A FAQ entry (faq/get/{id}): title and HTML content. Passed to FAQActivity as "faq_info".
 */
public class FAQInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
