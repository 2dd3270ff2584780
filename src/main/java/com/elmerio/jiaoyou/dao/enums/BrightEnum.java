/*
 * Maps integer keys 0 to 10 to Chinese highlight labels, with 0 as DEFAULT. getBright scans
 * values() for a matching key, and getSelectors returns a new list of the ten non-default key and
 * label pairs in declaration order.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 亮点
public enum BrightEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"有房有车"),
    B(2,"高学历"),
    C(3,"高收入"),
    D(4,"颜值高"),
    E(5,"身材好"),
    F(6,"会做饭"),
    G(7,"爱运动"),
    H(8,"幽默风趣"),
    I(9,"温柔体贴"),
    J(10,"顾家");


    public Integer key;
    public String value;

    BrightEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown key maps to DEFAULT, so callers never receive null.
     */
    public static BrightEnum getBright(Integer key){
        if(key!=null){
            for(BrightEnum pe : values()){
                // Compared by equals on Integer, so getBright(3) returns C whatever boxed instance
                // is passed; 11 falls through.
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
        for(BrightEnum e : values()){
            if(e!=DEFAULT){
                // Adds keys 1 to 10, ten entries.
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
