/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class AlarmDataDaoException extends DaoException
{
	public AlarmDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public AlarmDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
