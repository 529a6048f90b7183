/*
 * Runs GET requests through a SafeDefendFilter initialised with the shipped configuration, and
 * checks the headers it sets and whether the chain was reached.
 */
package cn.com.ralvazo.url_defend_filter.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SafeDefendFilterTest {

	private final SafeDefendFilter filter = new SafeDefendFilter();

	@Before
	public void init() throws Exception {
		filter.init(new MockFilterConfig());
	}

	private MockHttpServletResponse request(String path, MockFilterChain chain) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		// The mock's servlet path is empty unless it is set, so it is copied from the path.
		request.setServletPath(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}

	@Test
	public void setsHeadersAndGoesOn() throws Exception {
		MockFilterChain chain = new MockFilterChain();
		MockHttpServletResponse response = request("/index.html", chain);
		// A recorded request proves the chain was called after the headers were set.
		assertNotNull(chain.getRequest());
		assertEquals("SAMEORIGIN", response.getHeader("X-Frame-Options"));
		assertEquals("1; mode=block", response.getHeader("X-XSS-Protection"));
	}

	@Test
	public void trustedUrlSwitchesXssProtectionOff() throws Exception {
		// /static/app.js starts with the trusted URL /static/, whose shipped mode is startWith, so
		// the header is switched off.
		assertEquals("0", request("/static/app.js", new MockFilterChain()).getHeader("X-XSS-Protection"));
	}
}
