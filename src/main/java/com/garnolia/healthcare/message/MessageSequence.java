/*
 * Drives a request and response exchange over an ordered list of DataItems. Each writeAt call
 * advances position by one, sends Payload items to the ProtocolListener and checks received bytes
 * against Session items, then recurses through the items until one reports isDirty, a retry path
 * returns or the list ends. Failures become a recover code: position is rewound with setEnabled or
 * removeAt, and the code is carried into the next call, where WriteAttempt stores it as the
 * response of a writable response item. The time of the last sent Payload is shared under
 * synchronization with checkTimeout, so callers can detect an unanswered write.
 */
package com.garnolia.healthcare.message;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garnolia.healthcare.message.sequence.sync.MessageCountMessage;
import com.garnolia.healthcare.fields.CodeField;
import com.garnolia.healthcare.fields.Field2;
import com.garnolia.healthcare.fields.ThresholdField;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.DeviceStore;
import com.garnolia.healthcare.message.type.Marker;
import com.garnolia.healthcare.message.type.Payload;
import com.garnolia.healthcare.message.type.ProtocolListener;
import com.garnolia.healthcare.message.type.Sample;
import com.garnolia.healthcare.message.type.Session;
import com.garnolia.healthcare.nrf.encryption.Encryption;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;

public abstract class MessageSequence
		implements DeviceStore {

	private static final String TAG = "b";

	/**
	 * Index of the current item in messages; -1 means nothing has been processed yet. writeAt
	 * increments it before use, so code that rewinds stores the index one before the item to be
	 * processed next.
	 */
	protected int position = -1;
	/**
	 * Receives every outgoing Payload, each built Sample, progress updates and the per-item labels
	 * reported through onError.
	 */
	protected ProtocolListener writer = null;
	protected ArrayList<DataItem> messages = new ArrayList<>();
	/**
	 * Elapsed-realtime milliseconds of the last Payload sent, or -1 when no write is outstanding;
	 * checkTimeout treats any value not above 0 as no timeout.
	 */
	private long lastWriteTime = -1;
	/**
	 * Only its first byte is read, by getMode, so an empty array makes getMode throw.
	 */
	protected final byte[] data;

	public MessageSequence(@NonNull ProtocolListener writer, byte[] data){
		this.setWriter(writer);
		this.data = data;
	}

	public void setWriter(ProtocolListener writer) {
		this.writer = writer;
	}

	/**
	 * Rewinds position so the next writeAt lands on the nearest earlier Payload (hasBar true) or
	 * Session (hasBar false), searching from the current item down to index 0. Example: items
	 * [Payload, Session, Payload, Session] at position 3 with hasBar true stop at index 2 and set
	 * position to 1, so the following increment resends that Payload. If no such item exists,
	 * position is left unchanged. At position 1 or below it goes straight back to -1, which
	 * restarts the sequence.
	 */
	@Override
	public void setEnabled(boolean hasBar) {
		if(position > 1) {
			for(int i=position; i>-1; i--) {
				if (hasBar && messages.get(i) instanceof Payload) {
					position = i - 1;
					Log.d(TAG, "previous : " + position);
					return;
				}
				if(!hasBar && messages.get(i) instanceof Session) {
					position = i - 1;
					Log.d(TAG, "previous : " + position);
					return;
				}
			}
		} else {
			this.position = -1;
			Log.d(TAG, "previous : " + position);
		}
	}

	/**
	 * Processes received bytes with recover code 0, which WriteAttempt passes on as a success
	 * response.
	 */
	@Override
	public boolean write(byte[] encryptedValues) {
		return this.writeAt(encryptedValues, 0);
	}

	/**
	 * Handles one step: advances to the next item, writes it if it is a Payload or checks
	 * encryptedValues against it if it is a Session, and reports progress. It then either returns
	 * whether items remain (when the item is dirty or missing, or a retry path ended the step) or
	 * recurses with the same arguments to process the following item. recoverCode is the outcome
	 * of the previous step, 0 for success.
	 */
	@Override
	public boolean writeAt(byte[] encryptedValues, int recoverCode) {
		if (recoverCode > 0) {
			Log.d(TAG, "next has error : " + recoverCode);
		}

		Log.d(TAG, "next01 init last time to avoid timeout");
		// Clearing the write time here means checkTimeout reports no timeout until a Payload is actually
		// sent again.
		this.resetTimer();

		Log.d(TAG, "next02 move to next message");
		// Rewinding helpers set position to one less than the target item, so this increment
		// selects it.
		++position;

		Log.d(TAG, "next03[E][" + position + "] : " + Utils.byteLog(encryptedValues));
		Log.d(TAG, "next03[D][" + position + "] : " + Utils.byteLog(Encryption.decrypt(encryptedValues)));

		Log.d(TAG, "next04 check remind message");
		// Past the last item hasNextStep is false, so the caller sees the sequence as finished.
		if(!this.isOpen()) {
			Log.d(TAG, "next05   if not, return false");
			return this.hasNextStep();
		}

		DataItem item = this.next();
		boolean isWritable = false;

		Log.d(TAG, "next06 check message is null");
		if (item == null) {
			Log.d(TAG, "next07   if then, return false");
			return this.hasNextStep();
		}

		Log.d(TAG, "next08 current : " + item.getUnit());

        Log.d(TAG, "next09 check is writable");
        // Payload items are sent; a failed response inside WriteAttempt rewinds to the previous
        // Session and ends this step.
        if (isWritable(item)) {

			WriteAttempt attempt = new WriteAttempt(recoverCode, item).process();
			if (attempt.isDone()) {
				return this.hasNextStep();
			}
			isWritable = attempt.isWritten();
		} else if(this.removeItem(item)) {

            // removeItem is true only for Session items. A non-null result means a retry or
            // failure already produced this step's answer, while null lets processing continue.
            Boolean result = handleMessage(encryptedValues, item);
            if (result != null) return result;
        }

        // Example: with totalLength 5 and two signed items up to position, onProgress receives (4,
        // 3).
        if(item.isValid()) {
            this.writer.onProgress(this.totalLength()-1, this.getCount()+1);
        }

        Log.d(TAG, "next46 check need to break");
        // A dirty item ends the chain so the caller can wait for the next received value.
        // Non-dirty items, EmptyMessage subclasses among them, are followed at once by the next
        // item through recursion.
        if(item.isDirty()) {
            Log.d(TAG, "next47   if then, return has next");
            return this.hasNextStep();
        } else {// in the case of not to be broken
            Log.d(TAG, "next48 otherwise,");
            Log.d(TAG, "next49 check current message writable");
            // Both branches recurse in the same way, passing the same encryptedValues and
            // recoverCode on to the next item.
            if(isWritable(item)) {
                Log.d(TAG, "next50 if then, check is written");
                if (isWritable) {
                    Log.d(TAG, "next51     if then, wait some delay");
                }
                Log.d(TAG, "next52   and return the result to this method");
                return this.writeAt(encryptedValues, recoverCode);
            } else {
                Log.d(TAG, "next53 return the result to this method");
                return this.writeAt(encryptedValues, recoverCode);
            }
        }
    }

    /**
     * Routes a Session by addItem: writable (response) items go to handleResponse, others to
     * readCommand. Returns null when writeAt should continue.
     */
    @Nullable
    private Boolean handleMessage(byte[] encryptedValues, DataItem item) {
        Log.d(TAG, "next22   else if readable,");
        Log.d(TAG, "next23   check is response message");
        if(this.addItem(item)) {
            Boolean result = handleResponse(encryptedValues, item);
            if (result != null) return result;
        } else {// message is command to read data
            Boolean result = readCommand(encryptedValues, item);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * Validates encryptedValues against the current item and, when they pass, publishes the Sample
     * built from it and earlier matching items. Exceptions from parsing are routed to length or
     * state recovery; null means continue.
     */
    @Nullable
    private Boolean readCommand(byte[] encryptedValues, DataItem item) {
        try {
            Log.d(TAG, "next33   otherwise, set message");
            Log.d(TAG, "next34   and check is invalid");
            int recoverCode = this.validate(encryptedValues);
            // A non-zero code means the bytes did not fit this item; handleReadFail reloads them
            // and retries without rewinding.
            if(0 != recoverCode) {
                return handleReadFail(encryptedValues, item, recoverCode);
            }

            Log.d(TAG, "next total : " + messages.size());
            this.writer.onError("next36   read : " + item.getLabel());
            Log.d(TAG, "next37   add command");
            // getCommand gathers earlier items whose units match the Session's item list and
            // builds the Sample from them.
            this.writer.onSample(getCommand(item));
            Log.d(TAG, "next38   and keep going on");
        }
		// validation error means received invalid package
		// recover to the before stage each cases
		// if the package is response and status is fail, retry the previous packet
		// if the package is null, retry the previous packet
		// if the package has invalid length, retry the previous packet
        catch (IllegalStateException e) {
            Boolean result = handleStateError(encryptedValues, e);
            if (result != null) return result;
        }
        // if the package is response and has valid length with fail status, retry the previous packet
		// if the package is not response and has different length with expected length, retry the previous packet
        catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "nextReadInfo", e);
            Boolean result = handleLengthError(encryptedValues, e);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * Recovery for IndexOutOfBoundsException, which ReadableResponse.load throws on a length
     * mismatch. Bytes of response length that fail validate rewind to the last Payload and retry
     * with the validate code. Bytes of any other length retry with code 2 without rewinding, so
     * the recursive call moves on to the next item. Returns null when bytes of response length
     * pass validate.
     */
    @Nullable
    private Boolean handleLengthError(byte[] encryptedValues, IndexOutOfBoundsException e) {
        Log.w(TAG, "next54     " + e);
        byte[] values = Encryption.decrypt(encryptedValues);
        Log.w(TAG, "next55     check is response message");
        // The ReadableResponse is built only to learn the byte length of a response packet.
        ResponseMessage.ReadableResponse response = new ResponseMessage.ReadableResponse(0);
        if(values.length == response.getLength()) {
            Log.w(TAG, "next56       if then, is response message");
            Log.w(TAG, "next57       check response is fail");
            int recoverCode = this.validate(encryptedValues);
            if(0 != recoverCode) {
                Log.w(TAG, "next58         if then, go to previous to writable");
                this.setEnabled(true);
                Log.w(TAG, "next59         and return the result to retry this method");
                return this.writeAt(encryptedValues, recoverCode);
            }
        }
        else {
            Log.d(TAG, "next60       otherwise, return the result to retry this method" +
                    "\nreceived len : " + values.length +
                    "\nexpected len : " + response.getLength());
            return this.writeAt(encryptedValues, 2);
        }
        return null;
    }

    /**
     * Same recovery as handleLengthError, here for IllegalStateException, except that null
     * decrypted bytes are tolerated and the retry without rewinding uses code 1.
     */
    @Nullable
    private Boolean handleStateError(byte[] encryptedValues, IllegalStateException e) {
        Log.w(TAG, "next39     " + e);
        byte[] values = Encryption.decrypt(encryptedValues);
        Log.w(TAG, "next40     check is response message");
        ResponseMessage.ReadableResponse response = new ResponseMessage.ReadableResponse(0);
        if(values != null && values.length == response.getLength()) {
            Log.w(TAG, "next41       if then, is response message");
            Log.w(TAG, "next42       check response is fail");
            int recoverCode = this.validate(encryptedValues);
            if(0 != recoverCode) {
                Log.w(TAG, "next43         if then, go to previous to writable");
                this.setEnabled(true);
                Log.w(TAG, "next44         and return the result to retry this method");
                return this.writeAt(encryptedValues, recoverCode);
            }
        }
        else{
            Log.d(TAG, "next45       otherwise, return the result to retry this method");
            return this.writeAt(encryptedValues, 1);
        }
        return null;
    }

    /**
     * Loads the received bytes into the item, refreshes its CRC and data length, reports its label
     * and retries with the validation code without rewinding. The item must be both a Session and
     * a BasePacket.
     */
    @NonNull
    private Boolean handleReadFail(byte[] encryptedValues, DataItem item, int recoverCode) {
        Log.d(TAG, "nextReadInfoFail     if then, : " + recoverCode);
        ((Session) item).load(encryptedValues);
        ((BasePacket) item).updateCrc();
        ((BasePacket) item).updateDataLength();

        Log.d(TAG, "nextReadInfoFail total : " + messages.size());
        this.writer.onError("nextReadInfoFail : " + item.getLabel());
        Log.d(TAG, "nextReadInfoFail : " + item.isLocked());
        Log.d(TAG, "next35     and return the result to retry this method");
        return this.writeAt(encryptedValues, recoverCode);
    }

    /**
     * Checks received bytes against the current response item. A validate failure or a non-zero
     * response code rewinds to the last Payload and retries with that code, so WriteAttempt writes
     * it into the next writable response. Parse exceptions do the same with code 1 (state) or 2
     * (length). Returns null on success so writeAt continues.
     */
    @Nullable
    private Boolean handleResponse(byte[] encryptedValues, DataItem item) {
        try {
            Log.d(TAG, "next24   if then, set message");
            Log.d(TAG, "next25   and check is invalid");
            int recoverCode = this.validate(encryptedValues);
            if(0 != recoverCode) {
                Log.d(TAG, "next26     if then, go to previous to writable : " + recoverCode);
                this.setEnabled(true);
                Log.d(TAG, "next27     and return the result to retry this method");
                return this.writeAt(encryptedValues, recoverCode);
            }

            Log.d(TAG, "next total : " + messages.size());
            this.writer.onError("next28   read : " + item.getLabel());

            Log.d(TAG, "next29   and check is fail");
            if(!((ResponseMessage)item).isResponseOk()){// message in case of fail response
                Log.d(TAG, "next30     if then, go to previous to writable");
                this.setEnabled(true);
                Log.d(TAG, "next31     and return the result to retry this method");
                return this.writeAt(encryptedValues, ((ResponseMessage)item).getResponseCode());
            }
            // For a ReadableResponse, build returns null, so onSample receives null.
            this.writer.onSample(getCommand(item));
            Log.d(TAG, "next32   otherwise, keep going on");
        }// validation error means received invalid package
        // recover to the before stage each cases
        // if the package is response and status is fail, retry the previous packet
        // if the package is null, retry the previous packet
        catch (IllegalStateException e) {
            e.printStackTrace();
            this.setEnabled(true);
            return this.writeAt(encryptedValues, 1);
        }
        // if the package is response and has valid length with fail status, retry the previous packet
        // if the package is not response and has different length with expected length, retry the previous packet
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            this.setEnabled(true);
            return this.writeAt(encryptedValues, 2);
        }
        return null;
    }

    /**
     * Returns true only when a Payload with non-null bytes was handed to the writer.
     */
    public boolean write(DataItem item) {
		Log.d(TAG, "write : " + item.getUnit() + " : " + item.isLocked());
		if(item instanceof Payload) {
			Log.d(TAG, "write instance of writable");
			// Only Payloads that have bytes are sent, and only then is the write time recorded for
			// checkTimeout.
			if(item.getBytes() != null) {// write encrypted values
				Log.d(TAG, "write message has encrypted data : " + item.getLabel());
				Log.d(TAG, "handleMessage try to write");
				this.writer.onPayload((Payload) item);
				this.markWriteTime();
				Log.d(TAG, "write return true");
				return true;
			}
		}
		Log.d(TAG, "write return false");
		return false;
	}

	/**
	 * Builds the Sample only for Session items; anything else, including null, gives null.
	 */
	private Sample getCommand(DataItem msg) {
		if(msg instanceof Session) {
			Log.d(TAG, "getCommand msg is readable : " + msg.getUnit());
			return ((Session) msg).build(getCommandArgs(msg));
		} else {
			Log.d(TAG, "getCommand message is not H2Readable");
			if(msg != null){
				Log.d(TAG, "getCommand message : " + msg.getUnit());
			}
			return null;
		}
	}

	/**
	 * For each unit in the Session's item list, collects the most recent message at or before
	 * position with that unit, scanning backward and stopping once every unit is matched. Example:
	 * units [A, B] and messages [A0, B1, A2, S3] at position 3 give [A2, B1]. Units never matched
	 * are simply absent, and a null item list gives null.
	 */
	private ArrayList<DataItem> getCommandArgs(DataItem msg) {
		if(msg instanceof Session) {
			ArrayList<DataItem> items = ((Session) msg).getItems();
			if(items == null){
				Log.d(TAG, "getCommandArgs getCommandArgs is null : " + msg.getUnit());
				return null;
			}
			Log.d(TAG, "getCommandArgs list size : " + items.size());
			ArrayList<String> classes = new ArrayList<>();
			for(DataItem item : items){
				classes.add(item.getUnit());
			}
			Log.d(TAG, "getCommandArgs classes size : " + classes.size());
			ArrayList<DataItem> result = new ArrayList<>();
			for(int i=position; i>-1; i--){
				DataItem dataItem = getMessage(i);
				if(dataItem != null){
					String name = dataItem.getUnit();
					boolean isFound = false;
					for(int j=0; j < classes.size() && !isFound; j++){
						String nameTmp = classes.get(j);
						Log.d(TAG, "getCommandArgs nameTmp : " + nameTmp);
						if(nameTmp.equals(name)) {
							result.add(dataItem);
							// remove drops one occurrence, so a unit listed twice needs two
							// matching messages.
							classes.remove(name);
							isFound = true;

							Log.d(TAG, "getCommandArgs add to result : " + name + "(" + result.size() + ")");
							if(classes.isEmpty()) {
								Log.d(TAG, "getCommandArgs : " + result.size());
								return result;
							}
						}
					}
				}
			}

			Log.d(TAG, "getCommandArgs : " + result.size());
			return result;
		}
		return null;
	}

	/**
	 * True for any position below the list size, including the starting -1.
	 */
	@Override
	public boolean isOpen() {
		int len = this.messages.size();
		return len > 0 && position < len;
	}

	/**
	 * False once position reaches the last index; writeAt returns this to tell whether items
	 * remain.
	 */
	public boolean hasNextStep() {
		return (position) < this.messages.size()-1;
	}

	@Override
	public boolean removeItem(DataItem item) {
		return item != null && item instanceof Session;
	}

	@Override
	public boolean addItem(DataItem item) {
		return item != null && item.isWritable();
	}

	public boolean isWritable(DataItem item) {
		return item != null && item instanceof Payload;
	}

	/**
	 * Returns -100 when there is no current item, otherwise the code from validateValues for it.
	 */
	public int validate(byte[] values) {
		if(!this.isOpen()){
			Log.d(TAG, "setEncryptedValues no more message");
			return -100;
		}
		DataItem item = this.next();
        return validateValues((values), item);
	}

	/**
	 * Maps received bytes to a recover code for the item. It gives 0 when they are valid and 1
	 * when the item is a Payload. It gives 2 for null bytes, a 5-byte decrypted packet, a length
	 * other than the item's (Marker items skip this check) or a loaded item that is not locked. It
	 * gives 3 when the loaded item is not readable. Loading casts the item to Session and passes
	 * the still-encrypted bytes, as ReadableResponse.load expects.
	 */
	public int validateValues(byte[] valuesA, DataItem item){
		int recoverCode = 0;
		if(valuesA == null){
			Log.d(TAG, "setEncryptedValues encrypted values is null");
			recoverCode = 2;
		}
		else {// encrypted values
			if (isWritable(item)) {
				Log.d(TAG, "setEncryptedValues it is writable message : " + this.next().getUnit());
				recoverCode = 1;
			} else {

				byte[] valuesB = Encryption.decrypt(valuesA);
				if(valuesB.length == 5) {
					Log.d(TAG, "setEncryptedValues invalid length! there is no data : " + valuesB.length);
					recoverCode = 2;
				} else if(!(item instanceof Marker) && item.getLength() != valuesB.length){
					Log.d(TAG, "setEncryptedValues invalid length! " + item.getUnit()
							+ "expected : " + item.getLength() + ", real : " + valuesB.length);
					recoverCode = 2;
				} else {
					((Session) item).load(valuesA);
					if (!item.isReadable())
						recoverCode = 3;
					else if (!item.isLocked())
						recoverCode = 2;
				}
			}
		}
		return recoverCode;
	}

	/**
	 * Returns the current item, or null at or past the end; position must be at least 0 here.
	 */
	@Override
	public DataItem next() {
		if(position < this.messages.size()){
			return this.messages.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Counts one for each valid item, plus its Sample's value when present. Example: two valid
	 * items, one with a Sample of value 3, give 1 + 3 + 1 = 5.
	 */
	public int totalLength() {
		int length = 0;
		for(DataItem message : this.messages){
			if(message != null && message.isValid()) {
				Sample sample = message.getSample();
				if (sample != null) {
					length += sample.getValue();
				}
				++length;
			}
		}
		return length;
	}

	@Nullable
	public DataItem getMessage(int position) {
		if(position > -1 && position < this.messages.size()) {
			return this.messages.get(position);
		}
		else{
			return null;
		}
	}

	/**
	 * One write of a Payload within writeAt: done tells writeAt to stop with hasNextStep, and
	 * written tells whether write sent bytes.
	 */
	private class WriteAttempt {

		/**
		 * The recover code from the previous step, stored as the response of a writable response
		 * item.
		 */
		private int value;
		private DataItem message;
		private boolean done;
		private boolean written;

		public WriteAttempt(int value, DataItem message) {
			this.value = value;
			this.message = message;
		}

		boolean isDone() {
			return this.done;
		}

		public boolean isWritten() {
			return this.written;
		}

		/**
		 * A writable (response) item gets value as its response and is written. If that response
		 * is not OK, position is rewound to before the previous Session so that read is repeated,
		 * and done is set. Any other Payload gets the current position through setSize before
		 * being written.
		 */
		public WriteAttempt process() {
			Log.d(TAG, "next10 if writable");
			Log.d(TAG, "next11   check is response message");
			if(addItem(this.message)){
				Log.d(TAG, "next12     if then, set message : " + value);
				((ResponseMessage) (this.message)).setResponse(this.value);
				Log.d(TAG, "next13     and check is fail");
				if(((ResponseMessage) (this.message)).isResponseOk()) {
					Log.d(TAG, "next17       otherwise, write message");// message in case of success response
					this.written = write(this.message);
					Log.d(TAG, "next18       and keep going on");
				} else { // message in case of fail response
					Log.d(TAG, "next14       if then, write message,");
					this.written = write(this.message);
					Log.d(TAG, "next15       go to previous to readable");
					setEnabled(false);
					Log.d(TAG, "next16       and return has next");

					this.done = true;
					return this;
				}
			} else {
				Log.d(TAG, "next19     otherwise, set message");
				((Payload) this.message).setSize(position);
				Log.d(TAG, "next20     and write message");
				this.written = write(this.message);
				Log.d(TAG, "next21     and keep going on");
			}
			this.done = false;
			return this;
		}
	}

	/**
	 * Synchronized along with markWriteTime and checkTimeout, so timer updates and timeout checks
	 * do not interleave.
	 */
	private synchronized void resetTimer() {
		this.lastWriteTime = -1;
	}

	private synchronized void markWriteTime() {
		this.lastWriteTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Exposes the last write time, or -1, not the item index.
	 */
	@Override
	public long getPosition() {
		return this.lastWriteTime;
	}

	@Override
	public byte getMode() {
		return data[0];
	}

	/**
	 * Reports a timeout only while a write is outstanding. Example: a last write at 10000 ms with
	 * timeout 3000 gives true from 13001 ms on; after resetTimer, last is -1 and the result is
	 * false.
	 */
	@Override
	public synchronized boolean checkTimeout(long timeout) {
		long last = this.getPosition();
		long current = SystemClock.elapsedRealtime();

		Log.d(TAG, "isTimeOut : " + current + " - " + last + " = " + (current-last) + "(" + timeout + "-" + (current-last) + " = " + (timeout-(current-last)) + ")");
		return last > 0 && current > last + timeout;
	}

	/**
	 * True unless position is at its starting value -1, which reset and setEnabled can restore.
	 */
	@Override
	public boolean isReady() {
		return position != -1;
	}

	@Override
	public void reset() {
		this.position = -1;
	}

	/**
	 * Counts signed items from index 0 through position inclusive; for ResponseMessage items that
	 * means responses with code 0.
	 */
	@Override
	public int getCount(){
		int count = 0;
		for(int i = 0; i <= this.position; i++) {
			DataItem message = this.getMessage(i);
			if(message != null && message.isSigned()) {
				++count;
			}
		}
		return count;
	}

	@Override
	public MessageCountMessage getConfig() {
		return null;
	}

	/**
	 * Scans from the item after position down to 0 for the latest item whose offset equals findID.
	 * With a null value the first hit is returned. Otherwise the hit must also have a
	 * ThresholdField or CodeField from cast(4) whose value equals value, and such a field with no
	 * value counts as a match. Hits without such a field are skipped.
	 */
	@Override
	public DataItem findItem(int findID, Integer value) {
		for(int i = this.position+1; i > -1; i--) {
			DataItem message = this.getMessage(i);
			if(message != null && findID == message.getOffset()) {
				if (value == null) {
					return message;
				}
				Field2 element = message.cast(4);
				if (element instanceof ThresholdField || element instanceof CodeField) {
					try {
						if (element.getValue().intValue() == value) {
							return message;
						}
					}
					catch (NullPointerException e){
						return message;
					}
				}
			}
		}
		return null;
	}

	@Override
	public DataItem getItem(int i) {
		return null;
	}

	/**
	 * Rewinds so the next writeAt processes the latest item at or before position + 1 whose offset
	 * is findID. Returns false and leaves position unchanged when none exists.
	 */
	@Override
	public boolean removeAt(int findID) {
        Log.d(TAG, "moveToStep before " + position);
		for(int i = this.position+1; i >=0; i--) {
			DataItem message = this.getMessage(i);
			if(message != null && findID == message.getOffset()) {
				this.position = i - 1;
                Log.d(TAG, "moveToStep after " + position);
                // getCapacity now reads the matched item, so this logs a lookup by its offset.
                Log.d(TAG, "moveToStep next message : " + this.findItem(getCapacity(), null));
                return true;
			}
		}

		return false;
	}

	/**
	 * Offset of the item the next writeAt will process, or -1 past the end.
	 */
	@Override
	public int getCapacity() {
		DataItem message = getMessage(this.position+1);
		if(message == null){
			return -1;
		} else {
			return message.getOffset();
		}
	}

	/**
	 * Total number of items, regardless of position.
	 */
	@Override
	public int getIndex() {
		return this.messages.size();
	}
}
