/*
 * Maps integer keys 0 to 10 to Chinese labels for a profile field, with 0 as DEFAULT. getBeauty
 * turns a stored key back into a constant by scanning values(), and getSelectors builds a fresh
 * list of the other ten key and label pairs in declaration order.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 魅力部位
public enum BeautyEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"眼睛"),
    B(2,"鼻子"),
    C(3,"嘴唇"),
    D(4,"头发"),
    E(5,"笑容"),
    F(6,"手"),
    G(7,"腿"),
    H(8,"身材"),
    I(9,"皮肤"),
    J(10,"声音");


    public Integer key;
    public String value;

    BeautyEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown key maps to DEFAULT, so callers never receive null.
     */
    public static BeautyEnum getBeauty(Integer key){
        if(key!=null){
            for(BeautyEnum pe : values()){
                // Equals compares Integer values, not identity, so any boxed key matches;
                // getBeauty(5) returns E, getBeauty(11) falls through.
                if(pe.key.equals(key)){
                    return pe;
                }
            }
        }
        return DEFAULT;
    }

    @Override
    public List<SelectorDo> getSelectors() {
        // DEFAULT is left out of the choices.
        List<SelectorDo> selectors = new ArrayList<>();
        for(BeautyEnum e : values()){
            if(e!=DEFAULT){
                // Yields keys 1 to 10 in declaration order.
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
