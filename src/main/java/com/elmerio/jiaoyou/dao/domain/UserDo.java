/*
 * Serializable bag of one user's profile and account data: identity and display fields, many boxed
 * Integer codes for profile choices, contact strings, vip and coin values, sync counters, login
 * credentials and location. Every field is a boxed or reference type, so any of them can be null,
 * and the accessors store and return values without checks or copies. AmUserInfoRunnable fills one
 * with changed fields, sends it, then writes it through UserDao and reloads F.user from the stored
 * row.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.io.Serializable;
import java.util.List;

/** 用户 **/
public class UserDo implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization accepts older serialized forms while the fields stay
	 * compatible; change it when a field change breaks that.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * AmUserInfoRunnable.save overwrites this with F.user's uid before the update, so a user built
	 * without a uid is still stored under the current account.
	 */
	private Integer uid;
	private String nick;
	/**
	 * Replaced by the upload result when AmUserInfoRunnable uploads faceLocal; otherwise left as
	 * given.
	 */
	private String face;
	/**
	 * A non-blank value makes AmUserInfoRunnable upload it first; if that upload fails, the photos
	 * and the amUser call are skipped.
	 */
	private String faceLocal;
	private Integer sex;
	private Long birth;
	/**
	 * Province, city and district are boxed Integer codes; null means not set, and nothing here
	 * limits their range.
	 */
	private Integer province;
	private Integer city;
	private Integer district;
	private Integer height;
	private Integer weight;
	private Integer income;
	private Integer edu;
	private Integer job;
	private Integer bright;
	private Integer beauty;
	private Integer blood;
	private Integer house;
	private Integer marry;
	private Integer wantBaby;
	private Integer rmtLove;
	private Integer msex;
	private Integer withFamily;
	private Integer like;
	/**
	 * Interest and personal are Long, unlike the Integer codes around them; keep the wider type
	 * when mapping them.
	 */
	private Long interest;
	private Long personal;
	private String summary;
	private String phone;
	private String qq;
	private String wechat;
	/**
	 * Vip and coin share names and types with UserVipDo; nothing here keeps the two in step.
	 */
	private Integer vip;
	private Integer coin;
	private Long lastLogin;
	/**
	 * Boolean, so null stays distinct from false.
	 */
	private Boolean vPhone;
	private Boolean vId;
	private Integer vVId;
	private Integer vCar;
	private Integer vEdu;
	private Integer vHouse;
	/**
	 * AmUserInfoRunnable copies a userSync above 0 from the amUser result into this field before
	 * storing the user.
	 */
	private Integer userSync;
	private Integer wantSync;
	private Integer photoSync;
	/**
	 * Long, while userSync, wantSync and photoSync are Integer.
	 */
	private Long messageSync;
	/**
	 * Kept as a plain String in a Serializable object, so serialized copies carry it.
	 */
	private String password;
	/**
	 * AmUserInfoRunnable sends F.user's skey together with its uid on amUser.
	 */
	private String skey;
	private Boolean isMe;
	/**
	 * A list kept beside the separate longitude and latitude fields; nothing here keeps them
	 * consistent or checks the list size.
	 */
	private List<Double> xy;
	private Double longitude;
	private Double latitude;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getFaceLocal() {
		return faceLocal;
	}

	public void setFaceLocal(String faceLocal) {
		this.faceLocal = faceLocal;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Long getBirth() {
		return birth;
	}

	public void setBirth(Long birth) {
		this.birth = birth;
	}

	public Integer getProvince() {
		return province;
	}

	public void setProvince(Integer province) {
		this.province = province;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public Integer getDistrict() {
		return district;
	}

	public void setDistrict(Integer district) {
		this.district = district;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public Integer getIncome() {
		return income;
	}

	public void setIncome(Integer income) {
		this.income = income;
	}

	public Integer getEdu() {
		return edu;
	}

	public void setEdu(Integer edu) {
		this.edu = edu;
	}

	public Integer getJob() {
		return job;
	}

	public void setJob(Integer job) {
		this.job = job;
	}

	public Integer getBright() {
		return bright;
	}

	public void setBright(Integer bright) {
		this.bright = bright;
	}

	public Integer getBeauty() {
		return beauty;
	}

	public void setBeauty(Integer beauty) {
		this.beauty = beauty;
	}

	public Integer getBlood() {
		return blood;
	}

	public void setBlood(Integer blood) {
		this.blood = blood;
	}

	public Integer getHouse() {
		return house;
	}

	public void setHouse(Integer house) {
		this.house = house;
	}

	public Integer getMarry() {
		return marry;
	}

	public void setMarry(Integer marry) {
		this.marry = marry;
	}

	public Integer getWantBaby() {
		return wantBaby;
	}

	public void setWantBaby(Integer wantBaby) {
		this.wantBaby = wantBaby;
	}

	public Integer getRmtLove() {
		return rmtLove;
	}

	public void setRmtLove(Integer rmtLove) {
		this.rmtLove = rmtLove;
	}

	public Integer getMsex() {
		return msex;
	}

	public void setMsex(Integer msex) {
		this.msex = msex;
	}

	public Integer getWithFamily() {
		return withFamily;
	}

	public void setWithFamily(Integer withFamily) {
		this.withFamily = withFamily;
	}

	public Integer getLike() {
		return like;
	}

	public void setLike(Integer like) {
		this.like = like;
	}

	public Long getInterest() {
		return interest;
	}

	public void setInterest(Long interest) {
		this.interest = interest;
	}

	public Long getPersonal() {
		return personal;
	}

	public void setPersonal(Long personal) {
		this.personal = personal;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public Integer getVip() {
		return vip;
	}

	public void setVip(Integer vip) {
		this.vip = vip;
	}

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	public Long getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Long lastLogin) {
		this.lastLogin = lastLogin;
	}

	/**
	 * Accessor names use an upper-case V (getVPhone, getVId, getVVId, getVCar, getVEdu,
	 * getVHouse); bean-based mappers derive property names from them, so renaming a method can
	 * change the mapped name.
	 */
	public Boolean getVPhone() {
		return vPhone;
	}

	public void setVPhone(Boolean vPhone) {
		this.vPhone = vPhone;
	}

	public Boolean getVId() {
		return vId;
	}

	public void setVId(Boolean vId) {
		this.vId = vId;
	}

	public Integer getVVId() {
		return vVId;
	}

	public void setVVId(Integer vVId) {
		this.vVId = vVId;
	}

	public Integer getVCar() {
		return vCar;
	}

	public void setVCar(Integer vCar) {
		this.vCar = vCar;
	}

	public Integer getVEdu() {
		return vEdu;
	}

	public void setVEdu(Integer vEdu) {
		this.vEdu = vEdu;
	}

	public Integer getVHouse() {
		return vHouse;
	}

	public void setVHouse(Integer vHouse) {
		this.vHouse = vHouse;
	}

	public Integer getUserSync() {
		return userSync;
	}

	public void setUserSync(Integer userSync) {
		this.userSync = userSync;
	}

	public Integer getWantSync() {
		return wantSync;
	}

	public void setWantSync(Integer wantSync) {
		this.wantSync = wantSync;
	}

	public Integer getPhotoSync() {
		return photoSync;
	}

	public void setPhotoSync(Integer photoSync) {
		this.photoSync = photoSync;
	}

	public Long getMessageSync() {
		return messageSync;
	}

	public void setMessageSync(Long messageSync) {
		this.messageSync = messageSync;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	/**
	 * Named getIsMe rather than isIsMe; the Boolean may be null.
	 */
	public Boolean getIsMe() {
		return isMe;
	}

	public void setIsMe(Boolean isMe) {
		this.isMe = isMe;
	}

	public List<Double> getXy() {
		return xy;
	}

	public void setXy(List<Double> xy) {
		this.xy = xy;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
