/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.script;

/**
 * 脚本执行结果：脚本的值（文本）
 */
public class JSResult {

	public String message;
}
