/*
 * Defines a four-choice answer set (keys 0 to 3, with 0 meaning not filled in) and maps stored
 * integer keys back to constants. getRmtLove falls back to DEFAULT for a null or unknown key, so
 * callers never receive null. getSelectors offers every choice except DEFAULT as key/label
 * options.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum RmtloveEnum implements ISelector {


    DEFAULT(0,"不想填写"),
    A(1,"能"),
    B(2,"不能"),
    C(3,"看情况");


    public Integer key;
    public String value;

    RmtloveEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Linear scan by key; for example 2 returns B, while 7 or null returns DEFAULT.
     */
    public static RmtloveEnum getRmtLove(Integer key){
        if(key!=null){
            RmtloveEnum[] edus = values();
            for(RmtloveEnum pe : edus){
                if(pe.key.equals(key)){
                    return pe;
                }
            }
            return DEFAULT;
        }
        return DEFAULT;
    }

    /**
     * True for null or the DEFAULT key 0; the receiver constant is not used.
     */
    public boolean isUndefine(Integer key){
        return key==null || key==0;
    }

    @Override
    public List<SelectorDo> getSelectors() {
        List<SelectorDo> selectors = new ArrayList<>();
        RmtloveEnum[] edus = values();
        for(RmtloveEnum edu : edus){
            if(edu!=DEFAULT){
                selectors.add(new SelectorDo(edu.key,edu.value));
            }
        }
        return selectors;
    }
}
