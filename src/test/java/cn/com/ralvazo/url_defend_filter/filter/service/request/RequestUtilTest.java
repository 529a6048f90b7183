/*
 * Calls RequestUtil.defendUrl directly with a null response and reads refusals from the exception
 * message. The message names the parameter, the offending item and the client IP. The tests cover
 * name and value checks, trusted values and names, ignored URLs by match mode, and the
 * parameter-count bound.
 */
package cn.com.ralvazo.url_defend_filter.filter.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.ralvazo.url_defend_filter.filter.config.UrlDefendFilterConfigManager;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.UrlDefendFilterConfigVo;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestUtilTest {

	/**
	 * Pairs are added with addParameter, so a repeated name gives one parameter with several
	 * values.
	 */
	private static MockHttpServletRequest request(String path, String... namesAndValues) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath(path);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
		}
		return request;
	}

	private static UrlDefendFilterConfigVo load(String fileName) throws Exception {
		return new UrlDefendFilterConfigManager().loadFilterConfig(fileName);
	}

	private static String refusal(UrlDefendFilterConfigVo config, MockHttpServletRequest request) throws Exception {
		try {
			RequestUtil.defendUrl(config, request, null);
		} catch (Exception e) {
			return e.getMessage();
		}
		// fail always throws, so the return below is never reached.
		fail("request was not refused");
		return null;
	}

	@Test
	public void refusesBadNamesAndValuesNamingTheClientIp() throws Exception {
		UrlDefendFilterConfigVo config = load("url_defend_filter_config.xml");
		assertEquals("参数[a(b]中含有非法字符[(],客户端IP[127.0.0.1]", refusal(config, request("/p", "a(b", "1")));
		assertEquals("参数[q]中含有非法字符[<script],客户端IP[127.0.0.1]", refusal(config, request("/p", "q", "<script>")));
		// The mixed-case UNION Select still matches the item union select.
		assertEquals("参数[q]中含有非法字符[union select],客户端IP[127.0.0.1]", refusal(config, request("/p", "q", "1 UNION Select 2")));
		// a trusted value does not let the parameter's other values through
		assertEquals("参数[href]中含有非法字符[<script],客户端IP[127.0.0.1]", refusal(config, request("/p", "href", "javascript:void(0)", "href", "<script>")));
		MockHttpServletRequest forwarded = request("/p", "q", "1 union select 2");
		// With X-Forwarded-For present, the message reports that address instead of the remote
		// one.
		forwarded.addHeader("X-Forwarded-For", "203.0.113.7");
		assertEquals("参数[q]中含有非法字符[union select],客户端IP[203.0.113.7]", refusal(config, forwarded));
	}

	@Test
	public void passesTrustedValuesNamesAndIgnoredUrls() throws Exception {
		UrlDefendFilterConfigVo config = load("url_defend_filter_config.xml");
		RequestUtil.defendUrl(config, request("/p", "href", "javascript:void(0)"), null);
		RequestUtil.defendUrl(config, request("/p", "sort(asc)", "1"), null);
		RequestUtil.defendUrl(config, request("/static/app.js", "q", "<script>"), null);
		RequestUtil.defendUrl(config, request("/editor/save.jsp", "content", "<script>"), null);
		// Refused because /editor/save.jsp is ignored only as a whole path, unlike the /static/
		// prefix above.
		refusal(config, request("/editor/save.jspx", "content", "<script>"));
		// The test config ignores /public/ wherever it appears in the path, so drop table passes
		// there.
		RequestUtil.defendUrl(load("test_url_defend_filter_config.xml"), request("/a/public/b", "q", "drop table"), null);
	}

	@Test
	public void refusesMoreParametersThanTheBound() throws Exception {
		UrlDefendFilterConfigVo config = load("test_url_defend_filter_config.xml");
		RequestUtil.defendUrl(config, request("/p", "a", "x", "b", "y"), null);
		// The test file's bound is 2: two parameters pass, and a third is refused.
		assertEquals("输入的参数个数过多。", refusal(config, request("/p", "a", "x", "b", "y", "c", "z")));
	}
}
