package com.garnolia.healthcare.base.callback;

/**
 * Reads and sets the user's mass and height units, step goal and goal weight, and saves the
 * user info.
 */
public interface ListScrollState {
    void setHeightUnit(int heightUnit);
    void setMassUnit(int massUnit);
    void saveUserInfo();
    void setGoalWeight(float goalWeight);

    int getHeightUnit();
    int getMassUnit();
    int getStepGoal();
    float getGoalWeight();

}
