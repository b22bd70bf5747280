/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class FoodDataDaoException extends DaoException
{
	public FoodDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public FoodDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
