/*
 * Applies the settings loaded from sys_config/safe_defend_filter_config.xml to each HTTP request
 * and response through SafeUtil.defendUrl, then lets the request continue down the chain. The
 * configuration is read once in init and shared by all requests. Any exception raised while
 * defending hands the request to UrlDefendFilter.refuse instead of the chain.
 */
package cn.com.ralvazo.url_defend_filter.filter;

import cn.com.ralvazo.url_defend_filter.filter.config.SafeDefendFilterConfigManager;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.SafeDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.service.safe.SafeUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置安全相关的响应头
 */
public class SafeDefendFilter implements Filter {

	private SafeDefendFilterConfigVo config;

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			config = new SafeDefendFilterConfigManager().loadFilterConfig("sys_config/safe_defend_filter_config.xml");
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The casts sit inside the try, so a non-HTTP request is also refused rather than escaping
		// the filter.
		try {
			SafeUtil.defendUrl(config, (HttpServletRequest) request, (HttpServletResponse) response);
		} catch (Exception e) {
			UrlDefendFilter.refuse(config.isResultThrowException(), e, request, response);
			return;
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
