package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

// 血型
public enum BloodEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    A(1,"A型"),
    B(2,"B型"),
    C(3,"O型"),
    D(4,"AB型");


    public Integer key;
    public String value;

    BloodEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Named getEdu like EduEnum's lookup (callers use this name). A null or unknown key maps to DEFAULT.
     */
    public static BloodEnum getEdu(Integer key){
        if(key!=null){
            for(BloodEnum pe : values()){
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
        for(BloodEnum e : values()){
            if(e!=DEFAULT){
                selectors.add(new SelectorDo(e.key,e.value));
            }
        }
        return selectors;
    }
}
