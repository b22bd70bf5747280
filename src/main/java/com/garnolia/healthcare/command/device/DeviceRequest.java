package com.garnolia.healthcare.command.device;

import com.garnolia.healthcare.message.BasePacket;
import com.garnolia.healthcare.fields.ShortField;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.Payload;

/**
 FileName : DeviceRequest.java
 *    Device.B1 Request 부분의 패킷에 대한 클래스 정보
 *
 * packet My command 부분은 BasePacket 상속을 통해 packetInfo 생성
 * Payload와 DataItem Interface 상속해서 사용.
 */
public class DeviceRequest extends BasePacket implements Payload, DataItem {

    /**
     * TAG
     */
    private static final String tag = "b";

    /**
     * @param index DataItem(data, length)
     */
    public DeviceRequest(int index) {
        super(index);
    }

    /**
     * Override Function
     *
     * request 의 packetHeader 값을 초기화 시키고, packetBody 값을 초기화 시킨다.
     * packetBody 값 변수에 ShortField를 추가시켜주고 ShortField 설정은
     * 0 ~ 2 사이에 Device Request값을 넣어준다.
     */
    @Override
    public void reset() {
        // The base reset runs first, so the request field is appended after the base elements.
        super.reset();

        // Device Request 바디 값을 ShortField로 받는다.
        this.elements.add(new ShortField(
                0L,
                2L,
                "Device Request"
        ));
    }

    /**
     * Abstract 정의된 추상 메소드 setSize
     *
     * @param size byte , byteSize
     */
    @Override
    public void setSize(int size) {
        // The lookup is by the exact name given in reset(); reset() must have run before this
        // cast.
        ShortField deviceRequestField = (ShortField) this.findElement("Device Request");
        // size is narrowed to short, so values outside the short range wrap, e.g. 70000 becomes
        // 4464.
        deviceRequestField.assign((short) size);

        // 수정된 DeviceRequestField value 값을 통해 packetBody 값을 새로 업데이트 시킨다.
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
     * @return requestCode
     */
    @Override
    public byte[] getData() {

        // Returns the shared static array, not a copy; changing it changes the code for every
        // request.
        return DeviceCommandSet.getRequestCode();
    }

    /**
     * @return offset(1)
     */
    @Override
    public int getOffset() {
        return 1;
    }

    /**
     * 메시지의 현재 상태를 알려주는 함수
     *
     * @return flag(boolean값)
     */
    @Override
    public boolean isDirty() {
        return false;
    }
}
