/*
 * Supplies the data access objects for smoking, drinking and emergency records, each built with
 * this instance as its database manager. Every call returns a new object, so a limit or order set
 * on one never carries over to the next.
 */
package com.garnolia.healthcare.record.lifestyle;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.lifestyle.dao.DrinkingDao;
import com.garnolia.healthcare.lifestyle.dao.RegisterDao;
import com.garnolia.healthcare.lifestyle.dao.SmokingDao;
import com.garnolia.healthcare.dao.impl.DrinkingDataDaoImpl;
import com.garnolia.healthcare.dao.impl.EmergencyDataDaoImpl;
import com.garnolia.healthcare.dao.impl.SmokingDataDaoImpl;

public abstract class HabitDataAccess implements DBManagerBase {
    protected SmokingDao getSmokingDataDao() { return new SmokingDataDaoImpl(this); }
    protected DrinkingDao getDrinkingDataDao() { return new DrinkingDataDaoImpl(this); }
    protected RegisterDao getEmergencyDataDao() { return new EmergencyDataDaoImpl(this); }
}
