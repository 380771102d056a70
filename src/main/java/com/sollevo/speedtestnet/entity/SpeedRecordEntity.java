/*
 * A plain holder for one speed-test record. Every measurement is kept as a String, in the same
 * form it is written to and read from the SpeedRecordEntity table.
 */
package com.sollevo.speedtestnet.entity;

/**
 * 保存网速记录
 * 
 */
public class SpeedRecordEntity {
	/**
	 * Read from column 0, and the history query sorts on it as text in descending order.
	 */
	private String time;    //日期
	private String pingDelay;    //pingdelay
	private String max_speed;    //最大速度
	private String min_speed;    //最小速度
	private String downSpeed;    //下载
	private String operators;  //运营商
	/**
	 * This column was added by the version 2 upgrade, and the DAO reads it at index 6.
	 */
	private String uploadSpeed;//上传
	
	
	public String getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(String uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public String getMax_speed() {
		return max_speed;
	}

	public void setMax_speed(String max_speed) {
		this.max_speed = max_speed;
	}

	public String getMin_speed() {
		return min_speed;
	}

	public void setMin_speed(String min_speed) {
		this.min_speed = min_speed;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDownSpeed() {
		return downSpeed;
	}

	public void setDownSpeed(String downSpeed) {
		this.downSpeed = downSpeed;
	}

	public String getPingDelay() {
		return pingDelay;
	}

	public void setPingDelay(String pingDelay) {
		this.pingDelay = pingDelay;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

}
