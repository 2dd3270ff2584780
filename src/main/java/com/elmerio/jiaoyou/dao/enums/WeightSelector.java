/*
 * Builds body-weight options with the number itself as the key and the same number followed by
 * "kg" as the label.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public class WeightSelector implements ISelector{
    @Override
    public List<SelectorDo> getSelectors() {
        List<SelectorDo> rst = new ArrayList<>();

        // Covers 35 to 99 inclusive, giving 65 options; for example, key 60 gets the label "60kg".
        // A fresh list is built on each call.
        for(int i=35;i<100;i++){
            rst.add(new SelectorDo(i,i+"kg"));
        }

        return rst;
    }
}
