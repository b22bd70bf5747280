/*
 * Carries a command name, a SUCCESS or FAIL code and extra data kept as raw JSON.
 */
package com.garnolia.healthcare.serverutils.datastruct.recv;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import lombok.Data;

@Data
public class CommandResult {

	public enum RESULTCODE {
		SUCCESS, FAIL
	}

	private String cmd;
	private RESULTCODE resultCode;
	private String extraResult;

	@SuppressWarnings("unchecked")
	public <T extends ExtraResultBase> T getExtraResultObj(Type type) {
		// The given type must match T, since the cast is not checked at runtime.
		return (T) new Gson().fromJson(extraResult, type);
	}
}
