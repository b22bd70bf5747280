/*
 * Response packets that end in a short Response field, where 0 means success. The nested classes
 * provide the readable form that parses received bytes, the writable form sent as a Payload, and
 * the base the two share.
 */
package com.garnolia.healthcare.message;

import android.util.Log;

import com.garnolia.healthcare.fields.Field2;
import com.garnolia.healthcare.fields.ShortField;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.Payload;
import com.garnolia.healthcare.message.type.Sample;
import com.garnolia.healthcare.message.type.Session;
import com.garnolia.healthcare.nrf.encryption.Encryption;

import java.util.ArrayList;

public abstract class ResponseMessage
        extends BasePacket {

    public ResponseMessage(int cmd){super(cmd);}

    /**
     * onStart runs before the Response field is appended, so any fields it adds come first;
     * setResponse and getResponseCode find the field by name.
     */
    @Override
    public void reset(){
        super.reset();
        this.onStart();
        this.elements.add(new ShortField(0L, 3L, "Response"));
    }

    public void onStart(){}

    /**
     * The CRC is recomputed because the field changed. res is cast to short, so 70000 is stored as
     * 4464.
     */
    public void setResponse(int res){
        ShortField field = (ShortField) this.findElement("Response");
        field.assign((short) res);
        this.updateCrc();
    }

    /**
     * An invalid field gives -1, so isResponseOk is false until a response is assigned or parsed.
     */
    public int getResponseCode(){
        ShortField field = (ShortField) this.findElement("Response");
        if(!field.isValid()) {return -1;}
        return field.getValue().shortValue();
    }

    public boolean isResponseOk(){
        return this.getResponseCode() == 0;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * MessageSequence.getCount therefore counts only successful responses.
     */
    @Override
    public boolean isSigned(){
        return isResponseOk();
    }

    public static class ReadableResponse extends EmptyMessage implements Session{

        private static final String TAG = "d$b";


        public ReadableResponse(int cmd) {
            super(cmd);
        }

        @Override
        public ArrayList<DataItem> getItems() {
            return null;
        }

        /**
         * Throws IndexOutOfBoundsException on a length mismatch, which MessageSequence catches in
         * order to retry. Otherwise each field parses from a running offset; for example, fields
         * of sizes 2 and 1 are read at 0 and 2.
         */
        @Override
        public void load(byte[] raw) {
            byte[] values = Encryption.decrypt(raw);
            if(this.getLength() != values.length){
                throw new IndexOutOfBoundsException("invalid length! expected : " + this.getLength() + ", real : " + values.length);
            }
            int position = 0;
            for(Field2 element : this.elements){
                element.parseAt(values, position);
                position += element.getByteSize();
            }
        }

        @Override
        public Sample build(ArrayList<DataItem> args) {
            Log.d(TAG, "getCommand : null");
            return null;
        }
    }

    public static class WritableResponse extends EmptyMessage implements Payload {

        public WritableResponse(int cmd) {
            super(cmd);
        }

        /**
         * Stores the given sequence position as the response value.
         */
        @Override
        public void setSize(int position) {
            this.setResponse(position);
        }
    }

    public static class EmptyMessage extends ResponseMessage{

        private static final String TAG = "d$a";

        public EmptyMessage(int cmd) {
            super(cmd);
        }

        /**
         * Every subclass that does not override this shares one unit, so
         * MessageSequence.getCommandArgs treats them as the same kind.
         */
        @Override
        public String getUnit() {
            return TAG;
        }

        /**
         * Returns one byte: 0 for zero length or an invalid field, otherwise the low byte of the
         * field from cast(0), so 300 gives 44.
         */
        @Override
        public byte[] getData() {
            if(this.getLength() == 0) {
                return new byte[]{0};
            }
            else {
                ShortField field = (ShortField) cast(0);
                if(field.isValid()) {
                    return new byte[]{field.getValue().byteValue()};
                } else {
                    return new byte[]{0};
                }
            }
        }

        @Override
        public int getOffset() {
            return 0;
        }

        /**
         * Never dirty, so MessageSequence.writeAt moves straight on to the next item after it.
         */
        @Override
        public boolean isDirty() {
            return false;
        }
    }
}
