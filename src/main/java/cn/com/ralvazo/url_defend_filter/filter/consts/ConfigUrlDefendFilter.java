/*
 * Shared constants: a request attribute name and an error page path.
 */
package cn.com.ralvazo.url_defend_filter.filter.consts;

public class ConfigUrlDefendFilter {
	public static String REQUEST_ATT_NAME_EXCEPTION = "exption";
	public static String ERROR_PAGE = "/error/url_error.jsp";
}
