package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public class AgeSelector implements ISelector{
    @Override
    public List<SelectorDo> getSelectors() {
        List<SelectorDo> rst = new ArrayList<>();

        // Ages 18 to 70, each keyed by its own number (small enough for the byte search filter).
        for(int i=18;i<=70;i++){
            rst.add(new SelectorDo(i,i+"岁"));
        }

        return rst;
    }
}
