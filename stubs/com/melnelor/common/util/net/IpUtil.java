/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util.net;

import javax.servlet.http.HttpServletRequest;

public class IpUtil {

	/**
	 * 客户端地址：代理转发的第一个地址，否则为连接的地址
	 */
	public static String getIpAddrByRequest(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
