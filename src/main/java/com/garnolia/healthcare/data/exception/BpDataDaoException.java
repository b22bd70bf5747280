/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class BpDataDaoException extends DaoException
{
	public BpDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public BpDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
