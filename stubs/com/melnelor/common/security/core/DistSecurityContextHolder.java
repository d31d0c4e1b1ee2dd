/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.security.core;

import com.melnelor.common.security.vo.UserVO;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

/**
 * Sign-in stand-in: the current user is the request's principal, or null when there is none.
 */
public class DistSecurityContextHolder {

	public static UserVO getCurrentUser(HttpServletRequest request) {
		Principal principal = request.getUserPrincipal();
		if (principal == null) {
			return null;
		}
		UserVO user = new UserVO();
		user.setLoginName(principal.getName());
		user.setUserName(principal.getName());
		return user;
	}
}
