/*
 * Carries a sign-in list reply on top of the shared ResponseResult fields: a list of Long values,
 * an int continue_days, a page string and a message, each read and written through a plain getter
 * and setter.
 */
package tv.veltenix.androidapp.pojo.personal;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

public class SignInListResponse extends ResponseResult {
	/**
	 * Null until setUsersign_time runs, so readers should check it before iterating.
	 */
	private ArrayList<Long> usersign_time;
	private int continue_days;
	private String signPage;
	private String message;
	public ArrayList<Long> getUsersign_time() {
		return usersign_time;
	}
	public void setUsersign_time(ArrayList<Long> usersign_time) {
		this.usersign_time = usersign_time;
	}
	public int getContinue_days() {
		return continue_days;
	}
	public void setContinue_days(int continue_days) {
		this.continue_days = continue_days;
	}
	public String getSignPage() {
		return signPage;
	}
	public void setSignPage(String signPage) {
		this.signPage = signPage;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
