/*
 * Holds the limits and word lists that RequestUtil checks request parameters against. These are a
 * maximum parameter count, ignored servlet paths, substrings forbidden in parameter values or
 * names, and exempt values and names.
 */
package cn.com.ralvazo.url_defend_filter.filter.config.vo;

import java.util.Map;
import java.util.Set;

/**
 * 拦截配置项目
 *
 */
public class UrlDefendFilterConfigVo {
	
	/**
	 * 最大参数个数进行参数限制 
	 **/
	private int paramMaxBound;
	
	/**
	 * Each key is a path fragment and its value supplies the match mode; any match skips every
	 * parameter check for that request.
	 */
	private Map<String,IgnoreUrlVo> ignores;

	/**
	 * Matched case-insensitively as substrings of each parameter value; RequestUtil iterates it
	 * without a null check, so it must be set.
	 */
	private Set<String> scriptCheckItems;

	private Set<String> sqlCheckItems;

	/**
	 * Compared for exact equality with each value, and a matching value skips both the script and
	 * SQL lists.
	 */
	private Set<String> trustValues;//信任的参数值
	
	/**
	 * A name listed here skips only the nameCheckItems test; its values are still screened.
	 */
	private Set<String> trustNames;//信任的参数名
	
	private boolean resultThrowException;

	/**
	 * Matched case-sensitively as substrings of the parameter name; it is iterated for every
	 * untrusted name, so it must not be null.
	 */
	private Set<String> nameCheckItems;//参数名黑名单
	
	public int getParamMaxBound() {
		return paramMaxBound;
	}

	public void setParamMaxBound(int paramMaxBound) {
		this.paramMaxBound = paramMaxBound;
	}

	public Map<String, IgnoreUrlVo> getIgnores() {
		return ignores;
	}

	public void setIgnores(Map<String, IgnoreUrlVo> ignores) {
		this.ignores = ignores;
	}

	public Set<String> getScriptCheckItems() {
		return scriptCheckItems;
	}

	public void setScriptCheckItems(Set<String> scriptCheckItems) {
		this.scriptCheckItems = scriptCheckItems;
	}

	public Set<String> getSqlCheckItems() {
		return sqlCheckItems;
	}

	public void setSqlCheckItems(Set<String> sqlCheckItems) {
		this.sqlCheckItems = sqlCheckItems;
	}

	public Set<String> getTrustValues() {
		return trustValues;
	}

	public void setTrustValues(Set<String> trustValues) {
		this.trustValues = trustValues;
	}

	public boolean isResultThrowException() {
		return resultThrowException;
	}

	public void setResultThrowException(boolean resultThrowException) {
		this.resultThrowException = resultThrowException;
	}

	public Set<String> getNameCheckItems() {
		return nameCheckItems;
	}

	public void setNameCheckItems(Set<String> nameCheckItems) {
		this.nameCheckItems = nameCheckItems;
	}

	public Set<String> getTrustNames() {
		return trustNames;
	}

	public void setTrustNames(Set<String> trustNames) {
		this.trustNames = trustNames;
	}
	
}
