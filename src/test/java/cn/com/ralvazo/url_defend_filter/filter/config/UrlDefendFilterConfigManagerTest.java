/*
 * Checks how UrlDefendFilterConfigManager reads the shipped file and a test variant. It covers
 * ignore entries with their match modes, the parameter bound, the check and trust lists, the throw
 * flag, a path that needs URL decoding, and a missing file.
 */
package cn.com.ralvazo.url_defend_filter.filter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.ralvazo.url_defend_filter.filter.config.vo.UrlDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UrlDefendFilterConfigManagerTest {

	private final UrlDefendFilterConfigManager manager = new UrlDefendFilterConfigManager();

	@Test
	public void loadsShippedSettings() throws Exception {
		UrlDefendFilterConfigVo vo = manager.loadFilterConfig("url_defend_filter_config.xml");
		// Comparing as lists asserts order too: the ignore keys must iterate as /static/ and then
		// /editor/save.jsp.
		assertEquals(Arrays.asList("/static/", "/editor/save.jsp"), Arrays.asList(vo.getIgnores().keySet().toArray()));
		assertEquals(EnumMatchMode.startWith, vo.getIgnores().get("/static/").getMatchMode());
		// The shipped bound on the number of parameters is 50.
		assertEquals(50, vo.getParamMaxBound());
		// Each list is spot-checked by one member: the script, SQL and name check items, then the
		// trusted values and trusted names.
		assertTrue(vo.getScriptCheckItems().contains("<script"));
		assertTrue(vo.getSqlCheckItems().contains("union select"));
		assertTrue(vo.getNameCheckItems().contains("\""));
		assertTrue(vo.getTrustValues().contains("javascript:void(0)"));
		assertTrue(vo.getTrustNames().contains("sort(asc)"));
		assertFalse(vo.isResultThrowException());
	}

	@Test
	public void loadingRules() throws Exception {
		UrlDefendFilterConfigVo vo = manager.loadFilterConfig("test_url_defend_filter_config.xml");
		// a matchMode in the wrong case, or none, falls back to equal
		assertEquals(EnumMatchMode.equal, vo.getIgnores().get("/open").getMatchMode());
		assertEquals(EnumMatchMode.equal, vo.getIgnores().get("/plain").getMatchMode());
		// A contains mode is kept when it is spelled correctly.
		assertEquals(EnumMatchMode.contains, vo.getIgnores().get("/public/").getMatchMode());
		// the old spelling of the bound is read too
		assertEquals(2, vo.getParamMaxBound());
		// JSON array items: entities decoded, duplicates collapse, numbers kept as text
		assertEquals(new HashSet<String>(Arrays.asList("<script", "1")), vo.getScriptCheckItems());
		// The test file turns throwing on, unlike the shipped one.
		assertTrue(vo.isResultThrowException());
	}

	@Test
	public void loadsFromADirectoryWhoseNameUrlsEscape() throws Exception {
		File original = new File(getClass().getClassLoader().getResource("test_url_defend_filter_config.xml").toURI());
		// Copying into a directory whose name has a space, non-ASCII characters and plus signs
		// makes the loader resolve a path that takes escaped form in a resource URL. mkdirs and
		// REPLACE_EXISTING let the test rerun over an earlier copy.
		File copy = new File(new File(original.getParentFile(), "配置 c++"), "test_url_defend_filter_config.xml");
		copy.getParentFile().mkdirs();
		Files.copy(original.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(2, manager.loadFilterConfig("配置 c++/" + copy.getName()).getParamMaxBound());
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingResourceIsRefused() throws Exception {
		manager.loadFilterConfig("no_such_config.xml");
	}
}
