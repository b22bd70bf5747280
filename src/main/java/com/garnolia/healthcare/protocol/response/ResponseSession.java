package com.garnolia.healthcare.protocol.response;

import com.garnolia.healthcare.message.MessageSequence;
import com.garnolia.healthcare.protocol.device.base.DeviceMessage;

/**
 * Reads ResponseCommand first, then ResponseDataCommand. The opcodes are 0xE1 for the request and
 * 0xE0 for the response.
 */
public class ResponseSession extends MessageSequence {
    private static final String commandName = "a";

    private static final byte[] requestOpCode = { (byte) 0xE1 };

    private static final byte[] responseOpCode = { (byte) 0xE0 };

    @Override
    public boolean start() {
        buildMessages();
        return write(null);
    }

    @Override
    public int buildMessages() {
        messages.clear();
        messages.add(new ResponseCommand(0));
        // Constructed with 1, unlike ResponseCommand, which gets 0. The value is passed to the
        // WritableResponse constructor.
        messages.add(new ResponseDataCommand(1));
        position = -1;
        return messages.size();
    }
    @Override
    public String getTag() {
        return commandName;
    }

    /**
     * Both getters return the shared static arrays, not copies.
     */
    public static byte[] resetTimer() {
        return requestOpCode;
    }

    public static byte[] markWriteTime() {
        return responseOpCode;
    }

    @Override
    public void onMessage(DeviceMessage message) {

    }

    protected ResponseSession() {
        super(null,null);
    }
}
