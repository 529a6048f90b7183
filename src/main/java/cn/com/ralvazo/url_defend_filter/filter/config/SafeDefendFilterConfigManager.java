/*
 * Reads an XML resource from the classpath into a SafeDefendFilterConfigVo. loadFilterConfig finds
 * the resource through a class loader and turns its URL into a file path. It parses that file with
 * a DOM parser that has external entities and external DTD loading switched off, then walks the
 * direct child elements of every safe-filter element. A header child goes to loadHeader, which
 * stores the x-frame-options text and passes an x-xss-protection-ignore-url element on to
 * loadTrustXXssProtection. The manager has no fields and each call fills a new value object, so
 * calls share no state.
 */
package cn.com.ralvazo.url_defend_filter.filter.config;

import cn.com.ralvazo.url_defend_filter.filter.config.vo.IgnoreUrlVo;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.SafeDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title:配置文件加载器
 * </p>
 * <p>
 * Description: 解析xml中的配置文件参数，解析到类{@link SafeDefendFilterConfigVo}
 * 中
 * </p>
 */
public class SafeDefendFilterConfigManager {

	/**
	 * 从xml配置文件中解析到类中 <br/>
	 * 
	 * @param fileName
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public SafeDefendFilterConfigVo loadFilterConfig(String fileName)
			throws ParserConfigurationException, SAXException, IOException {
		SafeDefendFilterConfigVo configVo = new SafeDefendFilterConfigVo();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The lookup goes through UrlDefendFilterConfigManager's class loader. A missing resource
		// throws IllegalArgumentException instead of returning an empty config.
		URL url = UrlDefendFilterConfigManager.class.getClassLoader()
				.getResource(fileName);
		if (url == null) {
			throw new IllegalArgumentException("获得资源文件名失败：未找到指定文件"
					+ fileName);
		}
		// getFile returns the path part of the URL still percent-escaped, so it is decoded below
		// before being opened as a File.
		String fn = url.getFile();
		if (StringUtils.isEmpty(fn)) {
			throw new IllegalArgumentException("获得资源文件名失败：未找到指定文件"
					+ fileName);
		}
		// Every percent escape is decoded back to its UTF-8 character, e.g. /opt/my%20app/cfg.xml
		// becomes /opt/my app/cfg.xml. A '+' stays a '+'.
		fn = URLDecoder.decode(fn.replaceAll("\\+", "%2B"), "UTF-8");

		// db.parse throws SAXException for malformed XML and IOException when the file cannot be
		// read, and both propagate to the caller.
		Document document = db.parse(new File(fn));

		// getElementsByTagName searches the whole tree. A safe-filter element at any depth is
		// read, and a later one overwrites values set by an earlier one.
		NodeList list = document.getElementsByTagName("safe-filter");
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			for (int j = 0; j < element.getChildNodes().getLength(); j++) {
				Node childNode = element.getChildNodes().item(j);
				// Only element children count here, so whitespace text nodes and comments between
				// tags are skipped.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {

					// 获取header配置
					if (childNode.getNodeName().equals("header")) {
						loadHeader(childNode, configVo);
					}

					if (childNode.getNodeName().equals("result_throw_exception")) {
						// Boolean.valueOf gives true only for "true" in any letter case. Any other
						// text, such as "yes" or "1", gives false.
						configVo.setResultThrowException(Boolean
								.valueOf(childNode.getTextContent().trim()));
					}
				}
			}
		}

		return configVo;
	}

	/**
	 * 加载header层配置数据
	 * 
	 * @param node
	 * @param configVo
	 */
	private void loadHeader(Node node, SafeDefendFilterConfigVo configVo) {
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {

				// 获取x-frame-options配置
				if (childNode.getNodeName().equals("x-frame-options")) {
					// The trimmed text is stored as written, with no check against allowed header
					// values.
					configVo.setxIframeOptions(childNode.getTextContent().trim());
				}

				// Each matching element makes loadTrustXXssProtection replace the whole map, so
				// when several are present only the last one takes effect.
				if (childNode.getNodeName().equals(
						"x-xss-protection-ignore-url")) {
					loadTrustXXssProtection(childNode, configVo);
				}
			}
		}
	}

	/**
	 * 加载需要忽略的Xss protection的过滤
	 * 
	 * @param node
	 * @param configVo
	 */
	private void loadTrustXXssProtection(Node node,
			SafeDefendFilterConfigVo configVo) {
		Map<String, IgnoreUrlVo> ignores = new LinkedHashMap<String, IgnoreUrlVo>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Node urlNode = childNode.getAttributes().getNamedItem("url");
				Node matchNode = childNode.getAttributes().getNamedItem(
						"matchMode");

				// Without a url attribute the entry is keyed by the empty string and the value
				// object's url is never set.
				String url = "";
				IgnoreUrlVo urlVo = new IgnoreUrlVo();
				if (urlNode != null) {
					url = urlNode.getNodeValue().trim();
					urlVo.setUrl(url);
				}

				if (matchNode != null) {
					String matchModeName = matchNode.getNodeValue().trim();
					EnumMatchMode enumMode;
					try {
						// valueOf needs the exact constant name with the same case. Any other name
						// throws, is caught, and falls back to equal, as does a missing attribute.
						enumMode = EnumMatchMode.valueOf(matchModeName);
					} catch (IllegalArgumentException e) {
						enumMode = null;
					}
					if (enumMode == null) {
						urlVo.setMatchMode(EnumMatchMode.equal);
					} else {
						urlVo.setMatchMode(enumMode);
					}
				} else {
					urlVo.setMatchMode(EnumMatchMode.equal);
				}

				// Entries are keyed by url. A repeated url replaces the earlier value object, but
				// the LinkedHashMap keeps the position of its first insertion.
				ignores.put(url, urlVo);
			}
		}

		// Even an element with no children stores a map, in that case an empty one.
		configVo.setxXssProtectionTrustUrls(ignores);
	}

	// 测试main方法
	public static void main(String[] args) {
		// Loads the sample resource, then prints each ignore url with its match mode and the frame
		// option. Parse failures are printed as stack traces.
		SafeDefendFilterConfigManager configManager = new SafeDefendFilterConfigManager();
		try {
			SafeDefendFilterConfigVo vo = configManager
					.loadFilterConfig("sys_config/safe_defend_filter_config.xml");
			Map<String, IgnoreUrlVo> xXssProtectionTrustUrls = vo
					.getxXssProtectionTrustUrls();
			for (Map.Entry<String, IgnoreUrlVo> entry : xXssProtectionTrustUrls
					.entrySet()) {
				System.out.println(entry.getKey() + "---"
						+ entry.getValue().getMatchMode().toString());
			}
			System.out.println(vo.getxIframeOptions());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
