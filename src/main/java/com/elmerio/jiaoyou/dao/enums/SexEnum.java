/*
 * Defines the sex choices (0 means not filled in, 1 male, 2 female) and maps stored keys back to
 * constants. getSex returns DEFAULT for a null or unknown key. getSelectors offers only the two
 * real choices as key/label options.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum SexEnum implements ISelector {

    DEFAULT(0,"不想填写"),
    MALE(1,"男"),
    FEMALE(2,"女");


    public Integer key;
    public String value;

    SexEnum(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Example: 2 returns FEMALE, while 5 or null returns DEFAULT.
     */
    public static SexEnum getSex(Integer key){
        if(key!=null){
            SexEnum[] edus = values();
            for(SexEnum pe : edus){
                if(pe.key.equals(key)){
                    return pe;
                }
            }
            return DEFAULT;
        }
        return DEFAULT;
    }

    @Override
    public List<SelectorDo> getSelectors() {
        List<SelectorDo> selectors = new ArrayList<>();
        SexEnum[] edus = values();
        for(SexEnum edu : edus){
            if(edu!=DEFAULT){
                selectors.add(new SelectorDo(edu.key,edu.value));
            }
        }
        return selectors;
    }


}
