/*
 * Holds one ignore-list entry from the filter configuration: a URL, a set of parameter names, and
 * the mode by which the URL is matched.
 */
package cn.com.ralvazo.url_defend_filter.filter.config.vo;

import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.util.Set;

/**
 * 忽略检查的url配置项目
 *
 */
public class IgnoreUrlVo {

	private String url;

	private Set<String> paramName;

	private EnumMatchMode matchMode;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParamName(Set<String> paramName) {
		this.paramName = paramName;
	}

	public EnumMatchMode getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(EnumMatchMode matchMode) {
		this.matchMode = matchMode;
	}

}
