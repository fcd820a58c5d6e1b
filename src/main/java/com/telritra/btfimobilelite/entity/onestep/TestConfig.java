/*
 * Builds the default settings for a one-step test: an access-point connection, a ping setup with
 * its result holder, and three web probes, each paired with a result holder. The constructor fills
 * everything in; this class defines no loading or saving of its own.
 */
package com.telritra.btfimobilelite.entity.onestep;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.http.HttpCfg;
import com.telritra.btfimobilelite.entity.http.HttpResult;
import com.telritra.btfimobilelite.entity.ping.PingCfg;
import com.telritra.btfimobilelite.entity.ping.PingResult;

import java.util.ArrayList;

/**
 * 一步测试参数
 * 
 */
public class TestConfig extends TestInfo {
	public ApConnectionInfo apConnectionInfo;

	// ping
	public PingCfg connectionConfig;
	public PingResult connectionResult;

	// 网站探测
	public ArrayList probes;
	public ArrayList probeResults;

	// 测试序列
	public int sequence = 0;

	public TestConfig() {
		// set test index
		testIndex = 260;

		// set ap info
		apConnectionInfo = new ApConnectionInfo();

		// set ping
		connectionConfig = new PingCfg();
		// Ping defaults are 5 attempts and a timeout value of 3000. The HTTP probes below use the
		// same timeout value.
		connectionConfig.testCount = 5;
		connectionConfig.timeOut = 3000;
		connectionConfig.address = "192.168.1.1";
		connectionResult = new PingResult();

		// set http
		probes = new ArrayList();
		probeResults = new ArrayList();
		// probes and probeResults are filled in the same loop, so index i in each list starts out
		// as a matching config/result pair. Both are raw lists, so callers must cast their
		// elements to HttpCfg or HttpResult. The three addresses set after the loop rely on it
		// creating at least three entries.
		for (int i = 0; i < 3; i++) {
			HttpCfg httpCfg = new HttpCfg();
			httpCfg.testTime = 3;
			httpCfg.timeOut = 3000;

			HttpResult httpResult = new HttpResult();
			
			probes.add(httpCfg);
			probeResults.add(httpResult);
		}
		((HttpCfg)probes.get(0)).address = "http://www.sina.com.cn";
		((HttpCfg)probes.get(1)).address = "http://www.baidu.com";
		((HttpCfg)probes.get(2)).address = "http://www.qq.com";
	}
}
