package com.telritra.btfimobilelite.entity;

/**
 * 测试参数
 * 
 */
public class TestParams {
	/**
	 * All three fields start at defaults, so connectionInfo is null until set.
	 */
	public boolean enabled;
	public boolean connected;
	public ApConnectionInfo connectionInfo;
}
