package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 月收入
public enum IncomeEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"2000元以下"),
    B(2,"2000-5000元"),
    C(3,"5000-10000元"),
    D(4,"10000-20000元"),
    E(5,"20000元以上");


    public Integer key;
    public String value;

    IncomeEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Keys grow with the income, so a key also works as the minimum-income search filter.
     * A null or unknown key maps to DEFAULT.
     */
    public static IncomeEnum getIncome(Integer key){
        if(key!=null){
            for(IncomeEnum pe : values()){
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
        for(IncomeEnum e : values()){
            if(e!=DEFAULT){
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
