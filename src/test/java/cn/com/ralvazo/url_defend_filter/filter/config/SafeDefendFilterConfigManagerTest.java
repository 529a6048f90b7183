/*
 * Checks how SafeDefendFilterConfigManager reads its XML: the shipped settings, the fallback for
 * an unknown match mode, a path that needs URL decoding, and a missing file.
 */
package cn.com.ralvazo.url_defend_filter.filter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.ralvazo.url_defend_filter.filter.config.vo.SafeDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class SafeDefendFilterConfigManagerTest {

	private final SafeDefendFilterConfigManager manager = new SafeDefendFilterConfigManager();

	@Test
	public void loadsShippedSettings() throws Exception {
		SafeDefendFilterConfigVo vo = manager.loadFilterConfig("sys_config/safe_defend_filter_config.xml");
		assertEquals("SAMEORIGIN", vo.getxIframeOptions());
		assertEquals(1, vo.getxXssProtectionTrustUrls().size());
		// The one trusted URL, /static/, is matched by prefix.
		assertEquals(EnumMatchMode.startWith, vo.getxXssProtectionTrustUrls().get("/static/").getMatchMode());
		assertFalse(vo.isResultThrowException());
	}

	@Test
	public void unknownMatchModeFallsBackToEqual() throws Exception {
		SafeDefendFilterConfigVo vo = manager.loadFilterConfig("test_safe_defend_filter_config.xml");
		// An unrecognised matchMode in the test file loads as equal rather than failing.
		assertEquals(EnumMatchMode.equal, vo.getxXssProtectionTrustUrls().get("/embed").getMatchMode());
		assertEquals(EnumMatchMode.contains, vo.getxXssProtectionTrustUrls().get("/widget/").getMatchMode());
		assertTrue(vo.isResultThrowException());
	}

	@Test
	public void loadsFromADirectoryWhoseNameUrlsEscape() throws Exception {
		// Locates the test file on disk through the class loader, so its directory lies on the
		// classpath.
		File original = new File(getClass().getClassLoader().getResource("test_safe_defend_filter_config.xml").toURI());
		// The space, the non-ASCII characters and the plus signs all take escaped form in a
		// resource URL, and this load must handle that.
		File copy = new File(new File(original.getParentFile(), "配置 c++"), "test_safe_defend_filter_config.xml");
		copy.getParentFile().mkdirs();
		Files.copy(original.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertTrue(manager.loadFilterConfig("配置 c++/" + copy.getName()).isResultThrowException());
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingResourceIsRefused() throws Exception {
		// A name with no matching resource raises IllegalArgumentException.
		manager.loadFilterConfig("sys_config/no_such_config.xml");
	}
}
