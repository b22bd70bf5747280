package com.garnolia.healthcare.command.threshold;

import android.util.Log;

import com.garnolia.healthcare.message.ResponseMessage;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.Sample;
import com.garnolia.healthcare.message.type.Session;

import java.util.ArrayList;

/**
 * FileName : ThresholdResponse.java
 * 기준 값 response
 */
public class ThresholdResponse extends ResponseMessage implements Session {

    public ThresholdResponse(int dataSet) {
        super(dataSet);
    }

    /** TAG */
    private static final String tag = "c";

    /**
     * tag Getter
     * @return tag
     */
    @Override
    public String getUnit()
    {
        return tag;
    }

    /**
     * responseCode 기준값 getter
     * @return responseCode
     */
    @Override
    public byte[] getData()
    {
        // Returns the shared static array, not a copy.
        return ThresholdCommandSet.getResponseCode();
    }

    /**
     * offset Getter
     * @return 1
     */
    @Override
    public int getOffset()
    {
        return 1;
    }

    /**
     * DirtyFlag 여부
     * @return true
     */
    @Override
    public boolean isDirty()
    {
        // Always reports dirty.
        return true;
    }

    /**
     * response data는 파싱하지 않는다.
     * @param data
     */
    @Override
    public void load(byte[] data) {
    }

    /**
     * sample은 생성하지 않는다.
     * @param dataItems
     * @return null
     */
    @Override
    public Sample build(ArrayList<DataItem> dataItems) {
        // No Sample is produced. load() above neither decrypts nor checks the incoming bytes.
        Log.d(tag, "getCommand : null");
        return null;
    }

    @Override
    public ArrayList<DataItem> getItems() {
        // Returns null, not an empty list; callers must handle null.
        return null;
    }
}
