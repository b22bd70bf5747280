/*
 * Only forwards a detail message, and optionally the cause, unchanged to DaoException's
 * constructors.
 */
package com.garnolia.healthcare.data.exception;

public class UserDaoException extends DaoException
{
	public UserDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public UserDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
