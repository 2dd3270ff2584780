/*
 * An immutable option pair with a stored key and a display text, built once through the
 * constructor.
 */
package com.elmerio.jiaoyou.dao;

/** 一个可选项：key 为存储值，value 为显示文字 **/
public class SelectorDo {

    private Integer key;
    private String value;

    public SelectorDo(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    public Integer getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
