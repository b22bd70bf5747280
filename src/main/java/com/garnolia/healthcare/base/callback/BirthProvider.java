/*
 * Supplies a birth date as a Calendar to whoever needs it.
 */
package com.garnolia.healthcare.base.callback;

import java.util.Calendar;

public interface BirthProvider {
    Calendar getBirth();
}
