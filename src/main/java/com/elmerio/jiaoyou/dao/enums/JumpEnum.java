/*
 * Maps numeric jump ids to named targets, each with a text label; getJumpById does a linear scan
 * and returns null when no constant has the id.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.List;

public enum JumpEnum implements ISelector{
	
	/**
	 * Ids are grouped (1, 11–16, 21–25, 31) rather than consecutive, so lookups go by the id
	 * field, not by ordinal.
	 */
	HOME(1, "主界面"),
	FACE(11, "上传头像"),
	EDIT(12, "完善资料"),
	LOVE_TREE(13, "相亲树"),
	FACE_VERIFY(14, "头像审核"),
	IDCARD_VERIFY(15, "身份证审核"),
	VERIFY(16, "认证审核"),
	MONTH(21, "包月信息"),
	VIP(22, "交友特权"),
	N_MONTH(23, "包月信息"),
	N_SVIP(24, "SVIP特权"),
	BUY_SERVER(25, "服务"),
	ACTIVITY(31,"活动");
	;
	
	public int id;
	
	public String desc;
	
	private JumpEnum(int id,String desc){
		this.id = id;
		this.desc = desc;
	}
	
	public static JumpEnum getJumpById(int id){
		for(JumpEnum je : JumpEnum.values()){
			if(je.id == id){
				return je;
			}
		}
		return null;
	}

	@Override
	public List<SelectorDo> getSelectors() {
		return null;
	}

}
