/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class PedDataDaoException extends DaoException
{
	public PedDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public PedDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
