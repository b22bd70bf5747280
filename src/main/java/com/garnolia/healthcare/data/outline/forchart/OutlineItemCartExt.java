/*
 * Contract for chart outline items: makeData loads the records for a calendar position and view
 * state, and manufacturingData reduces that list to one record, or null.
 */
package com.garnolia.healthcare.data.outline.forchart;

import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.OutlineItem;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public interface OutlineItemCartExt<T extends DtoData> extends OutlineItem<T> {
    ArrayList<T> makeData(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException;
    T manufacturingData(ArrayList<T> arrayList);
}
