/*
 * Wraps any exception in an IOException, so it can be thrown wherever only IOException is
 * declared.
 */
package cn.com.ralvazo.url_defend_filter.filter.exceptions;

import java.io.IOException;

public class UrlDefendException extends IOException{
	
	private static final long serialVersionUID = -4844344815377644067L;

	public UrlDefendException(Exception e) {
		super(e);
	}
}
