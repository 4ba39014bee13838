/*
 * Serializable wrapper for a count and a list of TemplateBean. The constructor replaces the null
 * list default with an empty ArrayList.
 */
package com.sydalix.qoocam.model.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板列表
 */
public class TemplateSet implements Serializable {
    public int mCountTotal = 0;
    public List<TemplateBean> mListTemplate = null;

    public TemplateSet() {
        mListTemplate = new ArrayList<TemplateBean>();
    }
    /**
     * Returns the live list, not a copy, so callers who add to it change this set; mCountTotal is
     * not updated from it.
     */
    public List<TemplateBean> getListTemplate() {
        return mListTemplate;
    }

    @Override
    public String toString() {
        return "TemplateSet{" +
                "mCountTotal=" + mCountTotal +
                ", mListTemplate=" + mListTemplate +
                '}';
    }
}
