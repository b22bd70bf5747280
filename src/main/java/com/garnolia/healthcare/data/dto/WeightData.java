/*
 * Holds one weight reading with its unit, owner and timestamps; Lombok @Data generates the
 * accessors, getDate hands date-based callers the check date, and clone returns a copy that has
 * its own checkDate Calendar.
 */
package com.garnolia.healthcare.data.dto;

import com.garnolia.healthcare.data.view.ChartView;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

/**
 * WeightData
 * weight data
 */
@Data
public class WeightData implements DtoData, InfoDate, ChartView, Serializable , Cloneable{
	   
	protected Integer idx;
    protected Float weight;
    protected Calendar checkDate;
    protected Integer massUnit; 
    protected Integer userId;
    protected Calendar updated;

	
	@Override
	public Calendar getDate() {
		return getCheckDate();
	}
	
	@Override
	public Object clone() {
    	WeightData item = null;
    	try {
    		item = (WeightData)super.clone();
    		item.setIdx(this.getIdx().intValue());
    		item.setWeight(this.getWeight());
    		item.setMassUnit(this.getMassUnit());
    		item.setUserId(this.getUserId());
    		// Calendar is mutable, so checkDate gets its own copy here, while updated keeps the
    		// reference shared by the shallow super.clone copy.
    		item.setCheckDate(this.getCheckDate() == null ? null : (Calendar)this.getCheckDate().clone());
    		
    	} catch (CloneNotSupportedException e) {
    		//ignored	
    	}
    	return item;
	}
}
