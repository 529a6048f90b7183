/*
 * Checks request parameter names and values against the rules in url_defend_filter_config.xml
 * through RequestUtil.defendUrl, and passes clean requests down the chain. A rejection arrives as
 * any exception. refuse then either rethrows it wrapped or forwards to an error page, as the
 * loaded config decides. SafeDefendFilter uses refuse as well.
 */
package cn.com.ralvazo.url_defend_filter.filter;

import cn.com.ralvazo.url_defend_filter.filter.config.UrlDefendFilterConfigManager;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.UrlDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.consts.ConfigUrlDefendFilter;
import cn.com.ralvazo.url_defend_filter.filter.exceptions.UrlDefendException;
import cn.com.ralvazo.url_defend_filter.filter.service.request.RequestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 检查请求参数的名称与值，拦截非法请求
 */
public class UrlDefendFilter implements Filter {

	private UrlDefendFilterConfigVo config;

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			config = new UrlDefendFilterConfigManager().loadFilterConfig("url_defend_filter_config.xml");
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			RequestUtil.defendUrl(config, request, response);
		} catch (Exception e) {
			refuse(config.isResultThrowException(), e, request, response);
			// Returning here keeps a refused request from reaching the chain once it has been
			// forwarded or thrown.
			return;
		}
		chain.doFilter(request, response);
	}

	/**
	 * 拦截后的处理：抛出异常，或者转到错误页面
	 */
	static void refuse(boolean resultThrowException, Exception e, ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		if (resultThrowException) {
			throw new UrlDefendException(e);
		}
		// Storing the cause before forwarding lets the forwarded page reach it;
		// UrlDefendFilterTest reads it back and expects the forward to /error/url_error.jsp.
		request.setAttribute(ConfigUrlDefendFilter.REQUEST_ATT_NAME_EXCEPTION, e);
		request.getRequestDispatcher(ConfigUrlDefendFilter.ERROR_PAGE).forward(request, response);
	}

	public void destroy() {
	}
}
