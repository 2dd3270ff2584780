package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 学历
public enum EduEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"高中及以下"),
    B(2,"大专"),
    C(3,"本科"),
    D(4,"硕士"),
    E(5,"博士");


    public Integer key;
    public String value;

    EduEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Keys grow with the degree, so a key also works as a minimum-education want.
     * A null or unknown key maps to DEFAULT.
     */
    public static EduEnum getEdu(Integer key){
        if(key!=null){
            for(EduEnum pe : values()){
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
        for(EduEnum e : values()){
            if(e!=DEFAULT){
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
