/*
 * Holds a person's name and mail for a sortable, searchable list, with pinyin forms of the name
 * derived once; check and enable are mutable UI flags that start unchecked and enabled.
 */
package com.dramerio.upb.module.video.bean;

import com.dramerio.upb.util.PinYinStringHelper;

public class SortBean {
    public String mail;
    public String  word;
    public String name;
    public String className;
    public String pinyin;
    public String jianpin;
    public String user_id;
    public String class_id;

    public boolean check=false;
    public boolean enable=true;
    /**
     * The pinyin, word and jianpin fields are computed only here, so assigning name later leaves
     * them describing the old name.
     */
    public SortBean(String name, String mail) {
        this.mail = mail;
        this.name = name;
        this.pinyin= PinYinStringHelper.getPinYin(name);
        this.word= PinYinStringHelper.getAlpha(name);
        this.jianpin=PinYinStringHelper.getPinYinHeadChar(name);
    }
}
