/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class WeightDataDaoException extends DaoException
{
	public WeightDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public WeightDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
