/*
 * Concrete alarm-data DAO; it only forwards the database manager to AlarmDataDaoImplBase.
 */
package com.garnolia.healthcare.data.sdbc;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dao.AlarmDataDao;

public class AlarmDataDaoImpl extends AlarmDataDaoImplBase implements AlarmDataDao {

    public AlarmDataDaoImpl(DBManagerBase dbManagerBase) {
        super(dbManagerBase);
    }

}
