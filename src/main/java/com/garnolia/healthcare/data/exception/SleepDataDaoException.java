/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class SleepDataDaoException extends DaoException
{
	public SleepDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public SleepDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
