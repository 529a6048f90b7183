/*
 * Reads an XML resource from the classpath into a UrlDefendFilterConfigVo, using the same lookup,
 * decoding and entity-restricted DOM parsing as the safe-filter loader. It walks the direct child
 * elements of every defend-filter element and hands each known tag to its own loader. ignores
 * becomes a url-keyed map of IgnoreUrlVo, defend-config gives the parameter bound and three
 * check-item sets parsed from JSON arrays, trust-values and trust-names become string sets, and
 * result_throw_exception becomes a boolean. Each loader builds a new collection and replaces the
 * one already on the value object, so a later element of the same tag overrides an earlier one.
 * main loads a sample resource and prints the result.
 */
package cn.com.ralvazo.url_defend_filter.filter.config;

import cn.com.ralvazo.url_defend_filter.filter.config.vo.IgnoreUrlVo;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.UrlDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.json.JSONArray;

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
 * Description: 解析xml中的配置文件参数，解析到类{@link UrlDefendFilterConfigVo}
 * 中
 * </p>
 */
public class UrlDefendFilterConfigManager {

	/**
	 * 从xml配置文件中解析到类中 <br/>
	 * 
	 * @param fileName
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public UrlDefendFilterConfigVo loadFilterConfig(String fileName)
			throws ParserConfigurationException, SAXException, IOException {
		UrlDefendFilterConfigVo configVo = new UrlDefendFilterConfigVo();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// A resource the class loader cannot find throws IllegalArgumentException.
		URL url = UrlDefendFilterConfigManager.class.getClassLoader()
				.getResource(fileName);
		if (url == null) {
			throw new IllegalArgumentException("获得资源文件名失败：未找到指定文件"
					+ fileName);
		}
		String fn = url.getFile();
		if (StringUtils.isEmpty(fn)) {
			throw new IllegalArgumentException("获得资源文件名失败：未找到指定文件"
					+ fileName);
		}
		// Every percent escape is decoded back to its UTF-8 character, e.g. /opt/my%20app/cfg.xml
		// becomes /opt/my app/cfg.xml. A '+' stays a '+'.
		fn = URLDecoder.decode(fn.replaceAll("\\+", "%2B"), "UTF-8");

		// Malformed XML surfaces as SAXException and an unreadable file as IOException.
		Document document = db.parse(new File(fn));

		// Matching covers the whole document, not just the root, so defend-filter elements nested
		// anywhere are all processed in document order.
		NodeList list = document.getElementsByTagName("defend-filter");
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			for (int j = 0; j < element.getChildNodes().getLength(); j++) {
				Node childNode = element.getChildNodes().item(j);
				// Text nodes, including the whitespace between tags, and comments are ignored.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {

					// 获取所有的要忽略的url
					if (childNode.getNodeName().equals("ignores")) {
						loadIgnore(childNode, configVo);
					}

					// 获取系统默认的配置参数
					if (childNode.getNodeName().equals("defend-config")) {
						loadDefendConfig(childNode, configVo);
					}

					// 获取可信的值
					if (childNode.getNodeName().equals("trust-values")) {
						loadTrustValues(childNode, configVo);
					}

					// 获取可信的名称
					if (childNode.getNodeName().equals("trust-names")) {
						loadTrustNames(childNode, configVo);
					}

					if (childNode.getNodeName().equals("result_throw_exception")) {
						// The value is true only when the trimmed text equals "true" in any letter
						// case.
						configVo.setResultThrowException(Boolean
								.valueOf(childNode.getTextContent().trim()));
					}
				}
			}
		}

		return configVo;
	}

	/**
	 * 加载配置的值中可以出现的英文和其它特殊字符 <br/>
	 * 
	 * @param node
	 * @param configVo
	 */
	private void loadTrustValues(Node node, UrlDefendFilterConfigVo configVo) {
		// Children other than value elements are ignored.
		Set<String> trustValues = new HashSet<String>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getNodeName().equals("value")) {
					String value = childNode.getTextContent().trim();
					// A HashSet drops duplicate values and keeps no document order.
					trustValues.add(value);
					// The setter runs only once a value child is found. A trust-values element
					// without value children leaves the previous set on the value object as it
					// was.
					configVo.setTrustValues(trustValues);
				}
			}
		}
	}

	/**
	 * 加载配置的名称中可以出现的英文和其它特殊字符 <br/>
	 * 
	 * @param node
	 * @param configVo
	 */
	private void loadTrustNames(Node node, UrlDefendFilterConfigVo configVo) {
		// Same rules as the trust-values loader: duplicates collapse, order is lost, and an
		// element without value children changes nothing.
		Set<String> trustNames = new HashSet<String>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getNodeName().equals("value")) {
					String value = childNode.getTextContent().trim();
					trustNames.add(value);
					configVo.setTrustNames(trustNames);
				}
			}
		}
	}

	/**
	 * 加载需要忽略检查的目录的配置vo <br/>
	 * 类似如下配置形式
	 * 
	 * <pre>
	 * <include url="/*.jsp" params="id,name" matchMode="equal"/>
	 * </pre>
	 * 
	 * @param node
	 * @param configVo
	 */
	private void loadIgnore(Node node, UrlDefendFilterConfigVo configVo) {
		Map<String, IgnoreUrlVo> ignores = new LinkedHashMap<String, IgnoreUrlVo>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				// 获取url节点
				Node urlNode = childNode.getAttributes().getNamedItem("url");
				Node paramsNode = childNode.getAttributes().getNamedItem(
						"params");
				Node matchNode = childNode.getAttributes().getNamedItem(
						"matchMode");

				// An element without a url attribute is stored under the empty-string key and has
				// no url set.
				String url = "";
				String[] paramsArray = null;
				Set<String> paramName = new HashSet<String>();
				IgnoreUrlVo urlVo = new IgnoreUrlVo();
				if (urlNode != null) {
					url = urlNode.getNodeValue().trim();
					urlVo.setUrl(url);
				}

				// 获取params
				if (paramsNode != null) {
					// Splitting on commas: "id,,name" gives ["id","","name"]. The empty piece is
					// skipped and the set becomes {id, name}. Each kept piece is trimmed before it
					// is added.
					paramsArray = paramsNode.getNodeValue().trim().split(",");
					for (int j = 0; j < paramsArray.length; j++) {
						if (StringUtils.isNotEmpty(paramsArray[j])) {
							paramName.add(paramsArray[j].trim());
						}
					}
				}

				// 获取url匹配方式 默认为绝对匹配equal
				if (matchNode != null) {
					String matchModeName = matchNode.getNodeValue().trim();
					EnumMatchMode enumMode;
					try {
						// valueOf is exact and case-sensitive. An unrecognised name is caught and
						// mapped to equal, the same default used when the attribute is absent.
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

				// paramName is always set, as an empty set when there is no params attribute.
				urlVo.setParamName(paramName);
				// A repeated url overwrites the earlier IgnoreUrlVo but keeps its original
				// iteration position in the LinkedHashMap.
				ignores.put(url, urlVo);
			}
		}

		// The map always replaces the previous one, even when this ignores element has no
		// children.
		configVo.setIgnores(ignores);
	}

	/**
	 * 加载系统默认的配置数据 <br/>
	 * 
	 * @param node
	 * @param configVo
	 */
	private void loadDefendConfig(Node node, UrlDefendFilterConfigVo configVo) {
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {

				// 获取系统默认的参数数量配置参数
				if (childNode.getNodeName().equals("paramMaxBound")) {
					// Integer.valueOf throws the unchecked NumberFormatException on non-numeric
					// text, and it escapes loadFilterConfig past its declared exceptions.
					configVo.setParamMaxBound(Integer.valueOf(childNode
							.getTextContent().trim()));
				}

				// Both spellings are accepted. If both appear, the later one in document order
				// wins.
				if (childNode.getNodeName().equals("param-max-bound")) {
					configVo.setParamMaxBound(Integer.valueOf(childNode
							.getTextContent().trim()));
				}

				if (childNode.getNodeName().equals("script-check-items")) {
					Set<String> scriptCheckItems = new HashSet<String>();
					String items = childNode.getTextContent().trim();
					// The trimmed text must be a JSON array literal, for example ["a","b"], which
					// yields the set {a, b}.
					JSONArray array = JSONArray.fromObject(items);
					for (int j = 0; j < array.size(); j++) {
						// getString turns each array element into its string form, so non-string
						// entries still land in the set.
						scriptCheckItems.add(array.getString(j));
					}

					// A new set replaces the previous one, so a repeated script-check-items
					// element overrides the earlier one.
					configVo.setScriptCheckItems(scriptCheckItems);
				}

				if (childNode.getNodeName().equals("sql-check-items")) {
					Set<String> sqlCheckItems = new HashSet<String>();
					String items = childNode.getTextContent().trim();
					JSONArray array = JSONArray.fromObject(items);
					for (int j = 0; j < array.size(); j++) {
						sqlCheckItems.add(array.getString(j));
					}

					configVo.setSqlCheckItems(sqlCheckItems);
				}

				if (childNode.getNodeName().equals("name-check-items")) {
					Set<String> nameCheckItems = new HashSet<String>();
					String items = childNode.getTextContent().trim();
					JSONArray array = JSONArray.fromObject(items);
					for (int j = 0; j < array.size(); j++) {
						nameCheckItems.add(array.getString(j));
					}

					// Like the script and sql items, the set is replaced, not merged.
					configVo.setNameCheckItems(nameCheckItems);
				}
			}
		}
	}

	// 测试main方法
	public static void main(String[] args) {
		// Loads the sample resource, then prints the ignore urls, the parameter bound, the script
		// and sql check items, and the trusted values. Checked parse failures are printed as stack
		// traces.
		UrlDefendFilterConfigManager configManager = new UrlDefendFilterConfigManager();
		try {
			UrlDefendFilterConfigVo vo = configManager
					.loadFilterConfig("url_defend_filter_config.xml");
			Map<String, IgnoreUrlVo> ignores = vo.getIgnores();
			for (Map.Entry<String, IgnoreUrlVo> entry : ignores.entrySet()) {
				System.out.println(entry.getKey());
			}

			System.out.println(vo.getParamMaxBound());

			Set<String> js = vo.getScriptCheckItems();
			for (String string : js) {
				System.out.println(string);
			}

			Set<String> sql = vo.getSqlCheckItems();
			for (String string : sql) {
				System.out.println(string);
			}
			Set<String> trustValues = vo.getTrustValues();
			for (String string : trustValues) {
				System.out.println(string);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
