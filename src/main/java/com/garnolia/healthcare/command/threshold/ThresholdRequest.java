package com.garnolia.healthcare.command.threshold;

import com.garnolia.healthcare.message.BasePacket;
import com.garnolia.healthcare.fields.NamedShortField;
import com.garnolia.healthcare.fields.ShortField;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.Payload;

/**
 * FileName : ThresholdRequest.java
 * Threshold.81 Request 부분의 패킷에 대한 클래스 정보
 *
 * packet My command 부분은 BasePacket 상속을 통해 packetInfo 생성
 * Payload와 DataItem Interface 상속해서 사용.
 */
public class ThresholdRequest extends BasePacket implements Payload, DataItem {

    /** TAG */
    private static final String tag = "b";

    public ThresholdRequest(int dataSet) {
        super(dataSet);
    }

    /**
     * request 의 packetHeader, packetBody 초기화
     */
    @Override
    public void reset() {
        // The base reset runs first; the "Request" field follows the base elements.
        super.reset();

        // Request Body 값을 넣어줌
        this.elements.add(new NamedShortField(
                "Request"
        ));
    }

    /**
     * 추상 메소드 정의
     * update threshold Message
     */
    @Override
    public void setSize(int size) {
        // The element added in reset() under "Request" must be castable to ShortField.
        ShortField request = (ShortField) this.findElement("Request");
        // Only the sign of size matters: -5 writes 0, while 0 and 300 both write 1.
        if( size < 0 ) {
            request.assign((short) 0);
        }
        else {
            request.assign((short) 1);
        }
        // The CRC is recomputed after the field changes.
        this.updateCrc();
    }

    @Override
    public String getUnit()
    {
        return tag;
    }

    /**
     * @return requestCode (byte[])
     */
    @Override
    public byte[] getData()
    {
        return ThresholdCommandSet.getRequestCode();
    }

    /**
     * @return offset(2)
     */
    @Override
    public int getOffset()
    {
        return 2;
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

}
