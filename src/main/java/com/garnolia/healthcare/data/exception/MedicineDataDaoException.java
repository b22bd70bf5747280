/*
 * Only forwards a detail message, and optionally the underlying cause, unchanged to the
 * DaoException constructors.
 */
package com.garnolia.healthcare.data.exception;

public class MedicineDataDaoException extends DaoException
{
	public MedicineDataDaoException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public MedicineDataDaoException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
