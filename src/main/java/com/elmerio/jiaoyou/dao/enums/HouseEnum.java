/*
 * Maps integer keys 0 to 4 to Chinese housing labels, with 0 as DEFAULT. getHouse scans values()
 * to turn a stored key back into a constant, and getSelectors returns a new list of the four
 * non-default pairs in declaration order.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 住房
public enum HouseEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"已购房"),
    B(2,"租房"),
    C(3,"与父母同住"),
    D(4,"单位宿舍");


    public Integer key;
    public String value;

    HouseEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown key maps to DEFAULT, so callers never receive null.
     */
    public static HouseEnum getHouse(Integer key){
        if(key!=null){
            for(HouseEnum pe : values()){
                // Value comparison through equals; getHouse(2) returns B, getHouse(5) falls
                // through.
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
        for(HouseEnum e : values()){
            if(e!=DEFAULT){
                // Adds keys 1 to 4, four entries.
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
