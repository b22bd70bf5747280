/*
 * A checked SQLException subtype that passes its message and optional cause straight to
 * SQLException.
 */
package com.garnolia.healthcare.data.exception;

import java.sql.SQLException;

public class SqliteBaseException extends SQLException
{
	public SqliteBaseException(String message)
	{
		super(message);
	}
	
	public SqliteBaseException(String message, Throwable cause)
	{
		super(message,cause);
	}
	
}
