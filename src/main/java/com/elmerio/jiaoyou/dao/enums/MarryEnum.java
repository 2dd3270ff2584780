/*
 * Marital-status choices for the profile. Each constant pairs a stored integer key with its
 * display label. getMarry turns a stored key back into a constant, and getSelectors builds the
 * picker list from the same constants.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 婚姻状况
public enum MarryEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"未婚"),
    B(2,"离异"),
    C(3,"丧偶");


    public Integer key;
    public String value;

    MarryEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown key maps to DEFAULT, so callers never receive null.
     */
    public static MarryEnum getMarry(Integer key){
        if(key!=null){
            for(MarryEnum pe : values()){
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
        for(MarryEnum e : values()){
            if(e!=DEFAULT){
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
