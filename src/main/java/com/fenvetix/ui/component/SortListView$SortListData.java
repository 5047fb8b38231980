/*
 * Plain holder with public fields; SortListView reads only name and sortCharacter, and a null
 * sortCharacter gives no index-bar entry.
 */
package com.fenvetix.ui.component;

/**
 * One row of a SortListView. sortCharacter is the section the row sits in (a letter, or a label
 * such as "定位", "历史", "热门").
 */
public class SortListView$SortListData {
    public String type;
    public String code;
    public String flag;
    public String name;
    public String pinyin;
    public String sortCharacter;
}
