/*
 * Maps integer keys 0 to 12 to Chinese job labels, with 0 as DEFAULT. getJob scans values() to
 * turn a stored key back into a constant, and getSelectors returns a new list of the twelve
 * non-default key and label pairs in declaration order.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 职业
public enum JobEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"在校学生"),
    B(2,"计算机/互联网"),
    C(3,"金融/银行"),
    D(4,"教育/科研"),
    E(5,"医疗/卫生"),
    F(6,"公务员/事业单位"),
    G(7,"销售/市场"),
    H(8,"生产/制造"),
    I(9,"服务业"),
    J(10,"自由职业"),
    K(11,"个体经营"),
    L(12,"其他");


    public Integer key;
    public String value;

    JobEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown key maps to DEFAULT, so callers never receive null.
     */
    public static JobEnum getJob(Integer key){
        if(key!=null){
            for(JobEnum pe : values()){
                // Value comparison through equals; getJob(12) returns L, getJob(13) falls through
                // to DEFAULT.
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
        for(JobEnum e : values()){
            if(e!=DEFAULT){
                // Adds keys 1 to 12, twelve entries; a new constant appears here automatically.
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
