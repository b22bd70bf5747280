package com.garnolia.healthcare.command.read;

import com.garnolia.healthcare.message.BasePacket;
import com.garnolia.healthcare.fields.NamedShortField;
import com.garnolia.healthcare.fields.ShortField;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.Payload;

/**
 * FileName : ReadRequest.java
 * Read.71 Request 부분의 패킷에 대한 클래스 정보
 *
 * packet My command 부분은 BasePacket 상속을 통해 packetInfo 생성
 * Payload와 DataItem Interface 상속해서 사용.
 */
public class ReadRequest extends BasePacket implements Payload, DataItem {

    /** TAG */
    private static final String tag = "b";

    /**
     * @param index DataItem(data, length)
     */
    public ReadRequest(int index) {
        super(index);
    }

    /**
     * Override Function
     *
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
     * update request Message
     */
    @Override
    public void setSize(int size) {
        // The element added in reset() under "Request" must be castable to ShortField.
        ShortField request = (ShortField) this.findElement("Request");
        // The size argument is ignored; the field is always written as 1.
        request.assign((short) 1);

        // The CRC is recomputed after the field changes so it covers the new value.
        this.updateCrc();
    }

    /**
     * @return tag
     */
    @Override
    public String getUnit() {
        return tag;
    }

    /**
     * @return requestCode (byte[])
     */
    @Override
    public byte[] getData() {
        return ReadCommandSet.getRequestCode();
    }

    /**
     * @return offset(2)
     */
    @Override
    public int getOffset() {
        return 2;
    }

    /**
     * request message 의 dirty bit 확인
     *
     * @return boolean
     */
    @Override
    public boolean isDirty() {
        // Always reports dirty.
        return true;
    }
}
