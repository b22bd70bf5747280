/*
 * Wraps an encrypted string whose decryption yields the JSON form of a CommandResult.
 */
package com.garnolia.healthcare.serverutils.datastruct.recv;

import com.garnolia.healthcare.utils.Crypto;
import com.google.gson.Gson;

import java.io.Serializable;

import lombok.Data;

@Data
public class EncryptedData implements Serializable {

	String rawEncryptData;

	public CommandResult decrypted() {
		// Decrypts first, then Gson maps the plaintext's fields onto CommandResult.
		return new Gson().fromJson(Crypto.decryptString(rawEncryptData), CommandResult.class);
	}
}
