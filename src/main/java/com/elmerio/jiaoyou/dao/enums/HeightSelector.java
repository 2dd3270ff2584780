package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public class HeightSelector implements ISelector{
    @Override
    public List<SelectorDo> getSelectors() {
        List<SelectorDo> rst = new ArrayList<>();

        // 145cm to 220cm, each keyed by its own number. Callers' default positions 15 and 35
        // land on 160cm and 180cm.
        for(int i=145;i<=220;i++){
            rst.add(new SelectorDo(i,i+"cm"));
        }

        return rst;
    }
}
