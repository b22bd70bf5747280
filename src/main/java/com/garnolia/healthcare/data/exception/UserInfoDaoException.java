/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class UserInfoDaoException extends DaoException
{
	public UserInfoDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public UserInfoDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
