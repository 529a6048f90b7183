/*
 * Screens a request's parameters against a UrlDefendFilterConfigVo. defendUrl first compares the
 * servlet path with the ignore entries. If none matches, it walks each parameter name, passes the
 * values through checkOneParam to checkValues, and counts parameters against paramMaxBound.
 * checkValues rejects a parameter by logging and then throwing a plain Exception whose message
 * gives the parameter, the matched item and the client address from getIp. Nothing is kept between
 * calls except the shared logger.
 */
package cn.com.ralvazo.url_defend_filter.filter.service.request;

import cn.com.ralvazo.url_defend_filter.filter.config.vo.IgnoreUrlVo;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.UrlDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RequestUtil {

	protected static Logger logger = Logger.getLogger(RequestUtil.class);
	
	public static void defendUrl(UrlDefendFilterConfigVo config,ServletRequest request,ServletResponse response)throws Exception {
		Enumeration<String> namesEnumer = request.getParameterNames();
		int paramCount = 0;
		if (request == null) {
			throw new IllegalArgumentException("服务器出现异常，request为空");
		}else{
			Map<String,IgnoreUrlVo> ignores = config.getIgnores();
			HttpServletRequest req = (HttpServletRequest)request;
			String path = req.getServletPath();
			// Set once any ignore entry matches; the loop still visits the remaining entries, and
			// none of them can clear it.
			boolean flag = false;
			for(Map.Entry<String, IgnoreUrlVo> entry : ignores.entrySet()){
				String url = entry.getKey();
				IgnoreUrlVo urlVo = entry.getValue();
				// Each entry is tested only by its own mode; for example, path /api/user matches
				// key /api under startWith but not under equal.
				if(urlVo.getMatchMode() == EnumMatchMode.equal){
					if(path.equals(url)){
						flag = true;
					}
				}
				if(urlVo.getMatchMode() == EnumMatchMode.startWith){
					if(path.startsWith(url)){
						flag = true;
					}
				}
				if(urlVo.getMatchMode() == EnumMatchMode.contains){
					if(path.contains(url)){
						flag = true;
					}
				}
			}
			if(!flag){
				while (namesEnumer.hasMoreElements()) {
					String name = namesEnumer.nextElement();
					// Returns every value of a repeated name, so ?a=1&a=2 gives two values that
					// are checked in turn.
					Object[] value = request.getParameterValues(name);
					checkOneParam(config, name, value,request,response);
					
					// The count is compared after the parameter is screened, so with a bound of 2
					// the third parameter is fully checked and then the request is rejected.
					paramCount++;
					if(paramCount > config.getParamMaxBound()){
						throw new IllegalArgumentException("输入的参数个数过多。");
					}
				}
			}
		}
	}

	private static void checkOneParam(UrlDefendFilterConfigVo config, String name, Object[] value,ServletRequest request,ServletResponse response)
			throws Exception {
		// Absent or empty value arrays are skipped entirely, and that includes the name blacklist.
		if (value == null || request == null || value.length <= 0) {

		} else {
			checkValues(value, config.getScriptCheckItems(), config.getSqlCheckItems(), config.getTrustValues(), name, request, config.getTrustNames(), config.getNameCheckItems());
		}
	}

	private static void checkValues(Object[] value, Set<String> scriptCheckItems,
			Set<String> sqlCheckItems, Set<String> trustValues,String name,ServletRequest request,Set<String> trustNames,Set<String> nameCheckItems) throws Exception {
		// A null trust set means no name is exempt.
		if(trustNames == null || !trustNames.contains(name)){
			for(String item : nameCheckItems){
				if(name.contains(item)){
					logger.error(new StringBuilder("参数[").append(name).append("]中含有非法字符[").append(item).append("],客户端IP[").append(getIp((HttpServletRequest)request)).append("]").toString());
					throw new Exception(new StringBuilder("参数[").append(name).append("]中含有非法字符[").append(item).append("],客户端IP[").append(getIp((HttpServletRequest)request)).append("]").toString());
				}
			}
		}
		for(Object obj : value){
			// Exemption needs an exact match: a trusted value a<b exempts only that string, not a
			// longer value that contains it.
			if(trustValues != null && trustValues.contains(obj)){
				continue;
			}
			for(String item : scriptCheckItems){
				// Case-insensitive substring test, so an item script also rejects SCRIPT or
				// javascript.
				if(StringUtils.containsIgnoreCase(String.valueOf(obj), item)){
					logger.error(new StringBuilder("参数[").append(name).append("]中含有非法字符[").append(item).append("],客户端IP[").append(getIp((HttpServletRequest)request)).append("]").toString());
					throw new Exception(new StringBuilder("参数[").append(name).append("]中含有非法字符[").append(item).append("],客户端IP[").append(getIp((HttpServletRequest)request)).append("]").toString());
				}
			}
			// SQL items are tried only after every script item passes, and the first hit in either
			// list ends the whole request check.
			for(String item : sqlCheckItems){
				if(StringUtils.containsIgnoreCase(String.valueOf(obj), item)){
					logger.error(new StringBuilder("参数[").append(name).append("]中含有非法字符[").append(item).append("],客户端IP[").append(getIp((HttpServletRequest)request)).append("]").toString());
					throw new Exception(new StringBuilder("参数[").append(name).append("]中含有非法字符[").append(item).append("],客户端IP[").append(getIp((HttpServletRequest)request)).append("]").toString());
				}
			}
		}
	}

	private static String getIp(HttpServletRequest request) {
		// A non-empty X-Forwarded-For header is returned exactly as sent, which may be a
		// comma-separated chain; otherwise the connection's remote address is used.
		String sourceIp = request.getHeader("X-Forwarded-For");
		if(StringUtils.isEmpty(sourceIp)){
			sourceIp = request.getRemoteAddr();
		}
		return sourceIp;
	}
}
