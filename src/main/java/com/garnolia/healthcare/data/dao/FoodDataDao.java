package com.garnolia.healthcare.data.dao;

import java.util.Calendar;

public interface FoodDataDao extends FoodDataDaoBase {

    int countFoodSatiety(Calendar start, Calendar end, int satiety);

    Calendar findMaxUpdated(Integer userId);

    int findSatietyAvg(Calendar start, Calendar end);

}
