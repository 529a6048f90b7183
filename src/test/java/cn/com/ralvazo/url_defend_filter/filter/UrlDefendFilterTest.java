/*
 * Drives UrlDefendFilter with the shipped configuration, which does not throw on refusal, so a bad
 * parameter is forwarded to the error page instead of raising an exception.
 */
package cn.com.ralvazo.url_defend_filter.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class UrlDefendFilterTest {

	@Test
	public void passesCleanRequestAndForwardsRefusedOne() throws Exception {
		UrlDefendFilter filter = new UrlDefendFilter();
		filter.init(new MockFilterConfig());

		MockHttpServletRequest clean = new MockHttpServletRequest("GET", "/index.html");
		clean.setServletPath("/index.html");
		clean.setParameter("a", "hello");
		MockFilterChain cleanChain = new MockFilterChain();
		filter.doFilter(clean, new MockHttpServletResponse(), cleanChain);
		// The clean value passes, so the chain receives the request.
		assertNotNull(cleanChain.getRequest());

		MockHttpServletRequest bad = new MockHttpServletRequest("GET", "/index.html");
		bad.setServletPath("/index.html");
		bad.setParameter("a", "<script>");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain badChain = new MockFilterChain();
		filter.doFilter(bad, response, badChain);
		// A refused request never reaches the chain, so the chain records no request.
		assertNull(badChain.getRequest());
		assertEquals("/error/url_error.jsp", response.getForwardedUrl());
		// The stored exception's message names the matched check item in brackets, here <script
		// taken from the value <script>.
		assertTrue(((Exception) bad.getAttribute("exption")).getMessage().contains("[<script]"));
	}
}
