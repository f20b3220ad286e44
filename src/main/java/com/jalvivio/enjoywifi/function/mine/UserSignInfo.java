/*
 * Serializable holder for one user's sign-in record: the user id, total and consecutive sign-in
 * days, whether today is signed, three reward scores and the last sign-in time. Its members are
 * plain getters and setters with no checks or logic, so any value, including zero or negative, is
 * stored as given.
 */
package com.jalvivio.enjoywifi.function.mine;

import java.io.Serializable;

/*用户积分签到体系*/
public class UserSignInfo implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class's shape, and adding,
	 * removing or renaming fields changes it for stored or transferred copies.
	 */
	private long user_id;//用户id
	private int signCount;//用户累计签到的天数
	private boolean isSignedTody;//用户今天是否已经签到过了
	private int sevenDaySignScore;//用户七天签到积分
	private int regularSignScore;//签到奖励
	private int serialSignCount;//连续签到的天数
	private long lastSignDate;//上次签到到时间
	private int threeDaySignScore;//用户3天签到积分
	public long getLastSignDate() {
		return lastSignDate;
	}
	public void setLastSignDate(long lastSignDate) {
		this.lastSignDate = lastSignDate;
	}
	
	public int getRegularSignScore() {
		return regularSignScore;
	}
	public void setRegularSignScore(int regularSignScore) {
		this.regularSignScore = regularSignScore;
	}
	
	
	public int getSerialSignCount() {
		return serialSignCount;
	}
	public void setSerialSignCount(int serialSignCount) {
		this.serialSignCount = serialSignCount;
	}
	
	public int getSevenDaySignScore() {
		return sevenDaySignScore;
	}
	public void setSevenDaySignScore(int sevenDaySignScore) {
		this.sevenDaySignScore = sevenDaySignScore;
	}
	
	public int getSignCount() {
		return signCount;
	}
	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}
	
	public int getThreeDaySignScore() {
		return threeDaySignScore;
	}
	public void setThreeDaySignScore(int threeDaySignScore) {
		this.threeDaySignScore = threeDaySignScore;
	}
	
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
	/**
	 * The boolean accessors follow the JavaBean "is"/"set" pattern, so bean-based tools see the
	 * property as signedTody.
	 */
	public boolean isSignedTody() {
		return isSignedTody;
	}
	public void setSignedTody(boolean isSignedTody) {
		this.isSignedTody = isSignedTody;
	}
}
