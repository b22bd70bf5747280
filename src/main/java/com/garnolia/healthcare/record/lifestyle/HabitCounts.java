package com.garnolia.healthcare.record.lifestyle;

/**
 * Stored entry totals for the smoking and drinking habits.
 */
public interface HabitCounts {
    int getSmokingCount();
    int getDrinkingCount();
}
