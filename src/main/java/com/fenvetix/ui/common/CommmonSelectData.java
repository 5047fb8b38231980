/*
 * One serializable row of the common selection list; CommonSelectListAdapter displays only
 * content.
 */
package com.fenvetix.ui.common;

import java.io.Serializable;

/**
 * 通用选择列表的一项
 */
public class CommmonSelectData implements Serializable {
    public String id;
    public String content;
    public String type;
    public String note;
    public String flag;
}
