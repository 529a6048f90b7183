/*
 * Holds the settings SafeUtil reads: the value sent as the X-Frame-Options header, and the servlet
 * paths whose responses get X-XSS-Protection 0 rather than blocking mode.
 */
package cn.com.ralvazo.url_defend_filter.filter.config.vo;

import java.util.Map;

public class SafeDefendFilterConfigVo {
	private boolean resultThrowException;

	private String xIframeOptions;
	
	/**
	 * Each key is compared with the servlet path using its value's match mode, and any match marks
	 * the path as trusted.
	 */
	private Map<String,IgnoreUrlVo> xXssProtectionTrustUrls;

	public boolean isResultThrowException() {
		return resultThrowException;
	}

	public void setResultThrowException(boolean resultThrowException) {
		this.resultThrowException = resultThrowException;
	}

	public String getxIframeOptions() {
		return xIframeOptions;
	}

	public void setxIframeOptions(String xIframeOptions) {
		this.xIframeOptions = xIframeOptions;
	}

	public Map<String, IgnoreUrlVo> getxXssProtectionTrustUrls() {
		return xXssProtectionTrustUrls;
	}

	public void setxXssProtectionTrustUrls(Map<String, IgnoreUrlVo> xXssProtectionTrustUrls) {
		this.xXssProtectionTrustUrls = xXssProtectionTrustUrls;
	}
	
	

}
