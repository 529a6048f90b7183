/*
 * Adds browser protection headers to a response using SafeDefendFilterConfigVo. defendUrl first
 * sets X-Frame-Options to the configured value. It then sets X-XSS-Protection according to whether
 * the servlet path matches a trusted entry. Both headers are set on every call, and no state is
 * kept between calls.
 */
package cn.com.ralvazo.url_defend_filter.filter.service.safe;

import cn.com.ralvazo.url_defend_filter.filter.config.vo.IgnoreUrlVo;
import cn.com.ralvazo.url_defend_filter.filter.config.vo.SafeDefendFilterConfigVo;
import cn.com.ralvazo.url_defend_filter.filter.enums.EnumMatchMode;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SafeUtil {
	public static void defendUrl(SafeDefendFilterConfigVo configVo,HttpServletRequest request,HttpServletResponse response){
		defendIframe(configVo, request, response);
		defendScriptAttack(configVo, request, response);
	}

	private static void defendIframe(SafeDefendFilterConfigVo configVo,HttpServletRequest request,HttpServletResponse response) {
		// The configured string, such as DENY or SAMEORIGIN, is sent exactly as given.
		response.setHeader("X-Frame-Options", configVo.getxIframeOptions());
	}
	
	private static void defendScriptAttack(SafeDefendFilterConfigVo configVo,HttpServletRequest request,HttpServletResponse response)
	{
		Map<String,IgnoreUrlVo> ignores = configVo.getxXssProtectionTrustUrls();
		String path = request.getServletPath();
		boolean flag = false;
		// Uses the same three match modes as the ignore check in RequestUtil; any one matching
		// entry marks the path as trusted.
		for(Map.Entry<String, IgnoreUrlVo> entry : ignores.entrySet()){
			String url = entry.getKey();
			IgnoreUrlVo urlVo = entry.getValue();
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
		// trusted paths switch the browser's XSS filter off
		if(!flag){
			// Untrusted paths get mode=block, which tells the browser to stop rendering a page
			// when it detects reflected script.
			response.setHeader("X-XSS-Protection", "1; mode=block");
		}else{
			response.setHeader("X-XSS-Protection", "0");
		}
	}
}
