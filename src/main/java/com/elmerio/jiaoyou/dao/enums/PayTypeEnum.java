/*
 * Payment options shown to users, each with an int id, a display name and its PayType.
 * getPayTypeEnumById finds one by id, returning null if none matches, and getSelectors lists all
 * but DEFAULT as id and name pairs.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum PayTypeEnum implements ISelector{

	/**
	 * DEFAULT carries no PayType, so any code reading type must handle null for it.
	 */
	DEFAULT(0, "错误", null),
	ALIPAY(1, "支付宝", PayType.ALIPAY),
	/**
	 * Ids are not consecutive (1, then 4), so lookups go by id, not by ordinal.
	 */
	WECHAT(4, "微    信", PayType.WECHAT),;
	
	public int id;
	
	public String name;
	
	public PayType type;
	
	
	private PayTypeEnum(int id,String name,PayType type){
		this.id= id;
		this.name = name;
		this.type = type;
	}
	
    public static PayTypeEnum getPayTypeEnumById(Integer id){
    	for(PayTypeEnum e : PayTypeEnum.values()){
    		if(e.id == id){
    			return e;
    		}
    	}
    	return null;
    }

    
    
	@Override
	public List<SelectorDo> getSelectors() {
		List<SelectorDo> selectors = new ArrayList<SelectorDo>();
		PayTypeEnum[] frpEnums = PayTypeEnum.values();
		for (PayTypeEnum frpEnum : frpEnums) {
			if (frpEnum != DEFAULT) {
				selectors.add(new SelectorDo(frpEnum.id, frpEnum.name));
			}
		}
		return selectors;
	}

}
