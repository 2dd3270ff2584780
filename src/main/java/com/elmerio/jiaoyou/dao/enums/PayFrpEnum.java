/*
 * Lists payment card channels, each with a numeric id, a code string in frpid and a display name.
 * getFrpEnumById looks a channel up by id, and getSelectors offers every channel except the
 * DEFAULT error entry, pairing id with name.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum PayFrpEnum implements ISelector {
	
	DEFAULT(0,"ERRO", "错误"),
	SZX(1, "SZX", "神州行"),
	UNICOM(2, "UNICOM", "联通卡"),
	TELECOM(3, "TELECOM", "电信卡"),
	SNDACARD(4, "SNDACARD", "盛大卡"),
	ZHENGTU(5, "ZHENGTU", "征途卡"),
	QQCARD(6, "QQCARD", "Q币卡"),
	JIUYOU(7, "JIUYOU", "久游卡"),
	NETEASE(8, "NETEASE", "网易卡"),
	WANMEI(9, "WANMEI", "完美卡"),
	SOHU(10, "SOHU", "搜狐卡"),
	YPCARD(11, "YPCARD", "易宝e卡通"),
	JUNNET(12, "JUNNET", "骏网一卡通"),
	ZONGYOU(13, "ZONGYOU", "纵游一卡通"),
	TIANXIA(14, "TIANXIA", "天下一卡通"),
	TIANHONG(15, "TIANHONG", "天宏一卡通"),;
	
	public Integer id;
	
	/**
	 * Code string kept apart from the numeric id; selectors use id and name, not this field.
	 */
	public String frpid;
	
	public String name;
	
	
	private PayFrpEnum(Integer id,String frpid, String name){
		this.id=id;
		this.frpid=frpid;
		this.name=name;
	}
	
    /**
     * Returns null when no constant matches, unlike the DEFAULT fallback used by
     * LikeFemaleEnum.getItem.
     */
    public static PayFrpEnum getFrpEnumById(Integer id){
    	for(PayFrpEnum e : PayFrpEnum.values()){
    		if(e.id == id){
    			return e;
    		}
    	}
    	return null;
    }

	@Override
	public List<SelectorDo> getSelectors() {
		List<SelectorDo> selectors = new ArrayList<SelectorDo>();
		PayFrpEnum[] frpEnums = PayFrpEnum.values();
		for (PayFrpEnum frpEnum : frpEnums) {
			// DEFAULT is left out so the error entry never appears as a choice.
			if (frpEnum != DEFAULT) {
				selectors.add(new SelectorDo(frpEnum.id, frpEnum.name));
			}
		}
		return selectors;
	}

}
