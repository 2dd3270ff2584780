/*
 * Defines a four-choice answer set (keys 0 to 3, with 0 meaning not filled in) and turns stored
 * keys back into constants. getWithFamily falls back to DEFAULT for a null or unknown key.
 * getSelectors offers every answer except DEFAULT as key/label options.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum WithfamilyEnum  implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"能"),
    B(2,"不能"),
    C(3,"看情况");


    public Integer key;
    public String value;

    WithfamilyEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Example: 1 returns A, while 4 or null returns DEFAULT, so the result is never null.
     */
    public static WithfamilyEnum getWithFamily(Integer key){
        if(key!=null){
            WithfamilyEnum[] edus = values();
            for(WithfamilyEnum pe : edus){
                if(pe.key.equals(key)){
                    return pe;
                }
            }
            return DEFAULT;
        }
        return DEFAULT;
    }

    /**
     * True for null or the DEFAULT key 0; it does not depend on which constant it is called on.
     */
    public boolean isUndefine(Integer key){
        return key==null || key==0;
    }

    @Override
    public List<SelectorDo> getSelectors() {
        List<SelectorDo> selectors = new ArrayList<>();
        WithfamilyEnum[] edus = values();
        for(WithfamilyEnum edu : edus){
            if(edu!=DEFAULT){
                selectors.add(new SelectorDo(edu.key,edu.value));
            }
        }
        return selectors;
    }
}
