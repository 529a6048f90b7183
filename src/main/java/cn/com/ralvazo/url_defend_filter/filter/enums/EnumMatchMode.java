/*
 * Chooses how an ignore entry's key is compared with the servlet path.
 */
package cn.com.ralvazo.url_defend_filter.filter.enums;

public enum EnumMatchMode {
	equal,startWith,contains
}
