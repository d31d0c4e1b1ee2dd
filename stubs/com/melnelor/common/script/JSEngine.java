/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.script;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * JavaScript 引擎（Nashorn）：参数作为脚本变量
 */
public class JSEngine {

	private final Map<String, Object> args;

	public JSEngine(Map<String, Object> args) {
		this.args = args;
	}

	public JSResult eval(String script) throws ScriptException {
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
		Bindings bindings = engine.createBindings();
		if (args != null) {
			bindings.putAll(args);
		}
		Object value = engine.eval(script, bindings);
		JSResult result = new JSResult();
		result.message = value == null ? null : String.valueOf(value);
		return result;
	}
}
