/*
 * Models a gift list reply: the shared ResponseResult fields plus a list of Gift entries. Each
 * Gift holds catalog values such as ids, name, icon, exp, price, need_vip and need_exp, along with
 * a local selected flag.
 */
package tv.veltenix.androidapp.pojo.room;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

public class GiftListResponse extends ResponseResult {
	/**
	 * Null until setData runs. The getter returns the same list object, so changes made through it
	 * change this reply.
	 */
	private ArrayList<Gift> data;
	
	public ArrayList<Gift> getData() {
		return data;
	}
	
	public void setData(ArrayList<Gift> data) {
		this.data = data;
	}



	/**
	 * Serializable so a Gift can be written with Java serialization, for example as an Intent
	 * extra.
	 */
	public static class Gift implements Serializable{
		private String giftcateid;
		private String id;
		private String name;
		private String icon;
		private long exp;
		private long price;
		private String intr;
		private String uptime;
		private int need_vip;
		 private int need_exp;

		/**
		 * Starts false and changes only through setSelected. Nothing here keeps other gifts
		 * unselected when this one is set.
		 */
		private boolean selected=false;
		public String getGiftcateid() {
			return giftcateid;
		}
		public void setGiftcateid(String giftcateid) {
			this.giftcateid = giftcateid;
		}
		public String getIntr() {
			return intr;
		}
		public void setIntr(String intr) {
			this.intr = intr;
		}
		public String getUptime() {
			return uptime;
		}
		public void setUptime(String uptime) {
			this.uptime = uptime;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public long getExp() {
			return exp;
		}
		
		public void setExp(long exp) {
			this.exp = exp;
		}
		 
		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getId() {
			return id;
		}
		 
		public void setId(String id) {
			this.id = id;
		}
		 
		public String getName() {
			return name;
		}
		 
		public void setName(String name) {
			this.name = name;
		}
		 
		public int getNeed_exp() {
			return need_exp;
		}
		 
		public void setNeed_exp(int need_exp) {
			this.need_exp = need_exp;
		}
		 
		public int getNeed_vip() {
			return need_vip;
		}
		 
		public void setNeed_vip(int need_vip) {
			this.need_vip = need_vip;
		}
		 
		public long getPrice() {
			return price;
		}
		 
		public void setPrice(long price) {
			this.price = price;
		}

		 
	}

}
