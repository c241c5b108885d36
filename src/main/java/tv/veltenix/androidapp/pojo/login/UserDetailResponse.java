/*
 * Carries a user profile as flat fields on the response itself rather than inside a nested User
 * object, with device, oauths and switch data in nested types of its own. It has every field name
 * of LoginResponse.User plus age, JF_XNB, is_no_play, isblock, push_video_add and black_level,
 * though several shared fields use different Java types. Accessors only read and write fields,
 * except Device.getLast_active, which scales its stored value.
 */
package tv.veltenix.androidapp.pojo.login;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

public class UserDetailResponse extends ResponseResult {
	private String anchor_rank_id;
	private String avatar;
	private String balance;
	/**
	 * beibei_verify is an int here but a String in LoginResponse.User; person_verify is an int
	 * here and a long there; gender is a String here and an int there. Moving data between the two
	 * classes needs explicit parsing, formatting or narrowing for each of these.
	 */
	private int beibei_verify;
	private String birthday;
	/**
	 * age is a String kept apart from birthday; nothing here derives one from the other, so the
	 * two can disagree when set separately.
	 */
	private String age;
	private String constellation;
	private ArrayList<Device> devices;
	private String emotion;
	private long exp;
	private long fans_num;
	private long follow_num;
	private String gender;
	private String haoma;
	private String hometown_city;
	private String hometown_province;
	private String id;
	private String im_sig;
	private String im_uid;
	private String is_follow;
	private String job;
	private String live_banner;
	private String nickname;
	private ArrayList<Oauths> oauths;
	private int person_verify;
	private String rank_id;
	private String reg_time;
	private String summary;
	private Switchs switchs;
	private String ticket;
	private String total_send_gift;
	private String total_ticket;
	private String unique_id;
	private String update_avatar_time;
	private long vip_util;
	/**
	 * JF_XNB is a float, the only fractional field here, so it keeps about seven significant
	 * digits; larger values lose low digits, e.g. 16,777,217 is stored as 16,777,216.
	 */
	private float JF_XNB;
	/**
	 * is_no_play, isblock, push_video_add and black_level are Strings, not booleans or numbers;
	 * nothing here checks what text they hold.
	 */
	private String is_no_play;
	private String isblock;
	private String push_video_add;
	private String black_level;


	public String getBlack_level() {
		return black_level;
	}

	public void setBlack_level(String black_level) {
		this.black_level = black_level;
	}

	public String getPush_video_add() {
		return push_video_add;
	}

	public void setPush_video_add(String push_video_add) {
		this.push_video_add = push_video_add;
	}

	public String getIsblock() {
		return isblock;
	}

	public void setIsblock(String isblock) {
		this.isblock = isblock;
	}

	public float getJF_XNB() {
		return JF_XNB;
	}

	public void setJF_XNB(float JF_XNB) {
		this.JF_XNB = JF_XNB;
	}

	public String getIs_no_play() {
		return is_no_play;
	}

	public void setIs_no_play(String is_no_play) {
		this.is_no_play = is_no_play;
	}

	public String getAnchor_rank_id() {
		return anchor_rank_id;
	}

	public void setAnchor_rank_id(String anchor_rank_id) {
		this.anchor_rank_id = anchor_rank_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public int getBeibei_verify() {
		return beibei_verify;
	}

	public void setBeibei_verify(int beibei_verify) {
		this.beibei_verify = beibei_verify;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	/**
	 * Returns the list itself, so edits by the caller change this response; null when never set.
	 */
	public ArrayList<Device> getDevices() {
		return devices;
	}

	public void setDevices(ArrayList<Device> devices) {
		this.devices = devices;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getUpdate_avatar_time() {
		return update_avatar_time;
	}

	public void setUpdate_avatar_time(String update_avatar_time) {
		this.update_avatar_time = update_avatar_time;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public long getFans_num() {
		return fans_num;
	}

	public void setFans_num(long fans_num) {
		this.fans_num = fans_num;
	}

	public long getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(long follow_num) {
		this.follow_num = follow_num;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHaoma() {
		return haoma;
	}

	public void setHaoma(String haoma) {
		this.haoma = haoma;
	}

	public String getHometown_city() {
		return hometown_city;
	}

	public void setHometown_city(String hometown_city) {
		this.hometown_city = hometown_city;
	}

	public String getHometown_province() {
		return hometown_province;
	}

	public void setHometown_province(String hometown_province) {
		this.hometown_province = hometown_province;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIm_sig() {
		return im_sig;
	}

	public void setIm_sig(String im_sig) {
		this.im_sig = im_sig;
	}

	public String getIm_uid() {
		return im_uid;
	}

	public void setIm_uid(String im_uid) {
		this.im_uid = im_uid;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getLive_banner() {
		return live_banner;
	}

	public void setLive_banner(String live_banner) {
		this.live_banner = live_banner;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ArrayList<Oauths> getOauths() {
		return oauths;
	}

	public void setOauths(ArrayList<Oauths> oauths) {
		this.oauths = oauths;
	}

	public int getPerson_verify() {
		return person_verify;
	}

	public void setPerson_verify(int person_verify) {
		this.person_verify = person_verify;
	}

	public String getRank_id() {
		return rank_id;
	}

	public void setRank_id(String rank_id) {
		this.rank_id = rank_id;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Switchs getSwitchs() {
		return switchs;
	}

	public void setSwitchs(Switchs switchs) {
		this.switchs = switchs;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTotal_send_gift() {
		return total_send_gift;
	}

	public void setTotal_send_gift(String total_send_gift) {
		this.total_send_gift = total_send_gift;
	}

	public String getTotal_ticket() {
		return total_ticket;
	}

	public void setTotal_ticket(String total_ticket) {
		this.total_ticket = total_ticket;
	}

	public String getUnique_id() {
		return unique_id;
	}

	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}

	/**
	 * Primitive long, so it reads 0 rather than null when never set, as do exp, fans_num and
	 * follow_num.
	 */
	public long getVip_util() {
		return vip_util;
	}

	public void setVip_util(long vip_util) {
		this.vip_util = vip_util;
	}

	/**
	 * Same shape as LoginResponse.Device but a distinct class, so instances of one cannot go into
	 * the other's lists. It has no setters, so its fields stay null and 0 unless something writes
	 * them directly, such as deserialization.
	 */
	public static class Device implements Serializable {
		private String device;
		private long last_active;

		public String getDevice() {
			return device;
		}

		public long getLast_active() {
			// Scales the stored value by 1000 on each call without storing the result, e.g. 42
			// gives 42,000 every time; long arithmetic keeps it exact for stored values up to
			// about 9.2 quadrillion.
			return last_active * 1000;
		}
	}

	public static class Oauths implements Serializable {
		private String external_name;
		private String external_uid;
		/**
		 * force is the one field this Oauths has beyond LoginResponse.Oauths; it is a plain String
		 * with no checks.
		 */
		private String force;
		private String type;

		public String getForce() {
			return force;
		}

		public void setForce(String force) {
			this.force = force;
		}

		public String getExternal_name() {
			return external_name;
		}

		public void setExternal_name(String external_name) {
			this.external_name = external_name;
		}

		public String getExternal_uid() {
			return external_uid;
		}

		public void setExternal_uid(String external_uid) {
			this.external_uid = external_uid;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Same three int fields as LoginResponse.Switchs but a separate type, so moving an instance
	 * between the two means copying it field by field.
	 */
	public static class Switchs implements Serializable {
		private int im_private_letter_on;
		private int push_live_on;
		private int push_on;

		public int getPush_on() {
			return push_on;
		}

		public void setPush_on(int push_on) {
			this.push_on = push_on;
		}

		public int getPush_live_on() {
			return push_live_on;
		}

		public void setPush_live_on(int push_live_on) {
			this.push_live_on = push_live_on;
		}

		public int getIm_private_letter_on() {
			return im_private_letter_on;
		}

		public void setIm_private_letter_on(int im_private_letter_on) {
			this.im_private_letter_on = im_private_letter_on;
		}
	}

}
