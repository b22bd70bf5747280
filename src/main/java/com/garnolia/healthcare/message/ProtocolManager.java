/*
 * Drives a Bluetooth LE device exchange: commands are written to a GATT characteristic and
 * incoming notifications are parsed and routed. Every packet passes through setData, where 20-byte
 * fragments are joined by reassemble, the joined bytes are decrypted, and the decrypted opcode
 * (high nibble of byte 0) sends them to handleEvent for device events, to handleSyncFlow while a
 * sync flow runs, or to standalone handlers otherwise. A sync flow is started by isActive, which
 * fills an ordered list of six protocol objects when it is empty; protocolIndex walks that list
 * through sendNext, with -1 meaning not started and the list size meaning finished. Parsed samples
 * collect in commandQueue and are drained on a background thread by runCommands when the flow
 * ends. A handler message with what 0 acts as the response timer: writes and receives re-arm it,
 * and handleMessage resends, retries or stops the flow when it fires.
 */
package com.garnolia.healthcare.message;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnolia.healthcare.ble.BleGattManager;
import com.garnolia.healthcare.command.device.DeviceCommandSet;
import com.garnolia.healthcare.command.device.DeviceRequest;
import com.garnolia.healthcare.command.device.DeviceResponse;
import com.garnolia.healthcare.command.pin.PinCodeAck;
import com.garnolia.healthcare.command.pin.PinCodeData;
import com.garnolia.healthcare.command.pin.PinCodeRequest;
import com.garnolia.healthcare.command.pin.PinCommandSet;
import com.garnolia.healthcare.protocol.pressure.PressureDataCommand;
import com.garnolia.healthcare.protocol.pressure.PressureSession;
import com.garnolia.healthcare.command.read.ReadCommandSet;
import com.garnolia.healthcare.command.read.ReadRequest;
import com.garnolia.healthcare.command.read.ReadResponse;
import com.garnolia.healthcare.protocol.request.RequestCommand;
import com.garnolia.healthcare.protocol.request.RequestSession;
import com.garnolia.healthcare.protocol.request.StatusResponseCommand;
import com.garnolia.healthcare.protocol.response.ResponseCommand;
import com.garnolia.healthcare.protocol.response.ResponseDataCommand;
import com.garnolia.healthcare.protocol.response.ResponseSession;
import com.garnolia.healthcare.message.event.threshold.SyncErrorMessage;
import com.garnolia.healthcare.command.threshold.ThresholdCommandSet;
import com.garnolia.healthcare.command.threshold.ThresholdRequest;
import com.garnolia.healthcare.command.threshold.TimeOutCommand;
import com.garnolia.healthcare.fields.ByteUtils;
import com.garnolia.healthcare.fields.CodeField;
import com.garnolia.healthcare.fields.Field2;
import com.garnolia.healthcare.fields.IntegerField;
import com.garnolia.healthcare.fields.NamedShortField;
import com.garnolia.healthcare.fields.ShortField;
import com.garnolia.healthcare.fields.ThresholdField;
import com.garnolia.healthcare.e.a.alarm.AlarmSyncCommand;
import com.garnolia.healthcare.message.history.BloodPressureMessage;
import com.garnolia.healthcare.message.history.HistoryCountMessage;
import com.garnolia.healthcare.message.history.HistoryRequestMessage;
import com.garnolia.healthcare.e.a.pedometer.ActivitySyncCommand;
import com.garnolia.healthcare.sleep.SleepSyncSession;
import com.garnolia.healthcare.message.sequence.sync.MessageCountMessage;
import com.garnolia.healthcare.message.sequence.sync.SyncCommand;
import com.garnolia.healthcare.usersync.UserInfoSyncSession;
import com.garnolia.healthcare.message.type.DataItem;
import com.garnolia.healthcare.message.type.Device;
import com.garnolia.healthcare.message.type.DeviceStore;
import com.garnolia.healthcare.message.type.Payload;
import com.garnolia.healthcare.message.type.Sample;
import com.garnolia.healthcare.message.type.Session;
import com.garnolia.healthcare.nrf.HSquareService;
import com.garnolia.healthcare.nrf.encryption.Encryption;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.WeakRefHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Implements Device for callers and IOnHandlerMessage so the weak-reference handler's timer
 * messages come back to handleMessage.
 */
public class ProtocolManager implements
    Device,
    WeakRefHandler.IOnHandlerMessage {
  private static final String logTag = "c";
  /**
   * Response wait in milliseconds for each attempt of a round; timeoutIndex picks the entry, and
   * reaching the array length means the round is used up, so resetTimeout starts another round or
   * gives up.
   */
  private static final long[] timeouts = new long[]{
      5 * 1000L,
      5 * 1000L,
      5 * 1000L
  };
  /**
   * Timer carrier: only message what 0 is used, sent delayed as the response timeout and removed
   * whenever the timer is re-armed or the flow stops.
   */
  private final WeakRefHandler handler;
  /**
   * Target of every writeBytes call; setCharacteristic can swap it later.
   */
  private BluetoothGattCharacteristic characteristic;
  private BleGattManager bleManager;
  /**
   * Position in timeouts; set back to 0 on every received packet and advanced by handleMessage on
   * each timeout.
   */
  private int timeoutIndex = 0;
  /**
   * Number of restarted timeout rounds; when it is already 3, the next used-up round ends the sync
   * with a failure.
   */
  private int resetCount = 0;
  /**
   * Ordered sync flow, empty until isActive fills it and emptied again by stopSync, so each flow
   * after a stop gets fresh protocol instances.
   */
  private ArrayList<DeviceStore> protocols = new ArrayList<>();
  /**
   * Standalone instances, separate from the ones in protocols, that dispatchSyncMessage feeds when
   * no flow is running.
   */
  private AlarmSyncCommand alarmSync = new AlarmSyncCommand(this);
  private ActivitySyncCommand activitySync = new ActivitySyncCommand(this);
  private HistoryCountMessage historyCount = new HistoryCountMessage(this);
  private SleepSyncSession sleepSync = new SleepSyncSession(this);
  private UserInfoSyncSession userInfoSync = new UserInfoSyncSession(this);
  /**
   * Index of the current protocol: -1 before the flow starts, 0 to size-1 while it runs, size once
   * every protocol has been passed.
   */
  private int protocolIndex = -1;
  /**
   * Received 20-byte fragments waiting for the fragment that ends the message.
   */
  private ArrayList<byte[]> pendingChunks = new ArrayList<>();
  /**
   * Samples collected from parsed responses; runCommands drains it on a worker thread.
   */
  private Queue<Sample> commandQueue = new LinkedList<>();
  /**
   * Next expected NIBP record number, compared with byte 5 of the decrypted message; 0 means none
   * seen yet, so the first record is accepted as is. Persisted through PrefManager.
   */
  private int nibpIndex;
  /**
   * NIBP number mismatches counted since the last stopSync; three re-requests are made, and the
   * fourth mismatch stops the sync.
   */
  private int nibpCheckCount = 0;

  /**
   * The handler is built even when msgHandler is null; only a non-null service gets this manager
   * registered as its message handler, so that timer messages reach handleMessage.
   */
  public ProtocolManager(BleGattManager handler, BluetoothGattCharacteristic characteristic, HSquareService msgHandler) {
    Log.d(logTag, "ProtocolManager");

    setCharacteristic(characteristic);

    bleManager = handler;
    this.handler = new WeakRefHandler(msgHandler);
    if (msgHandler != null) {
      msgHandler.setMessageHandler(this);
    }
  }

  public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
    this.characteristic = characteristic;
  }

  /**
   * Starts a sync flow and returns whether one is active after the first step. It throws while
   * isRunning is true; because isRunning excludes the last protocol, a flow sitting on its last
   * protocol can be restarted. An existing list is reused after reset, with queued samples and
   * fragments dropped; an empty one is filled with fresh instances.
   */
  @Override
  public boolean isActive() {
    Log.d(logTag, "start");
    if (isRunning()) {
      throw new IllegalStateException("Sync flow protocols already started " + "(" + protocolIndex + "/" + protocols.size() + ")");
    }

    // Cancel any pending response timer before the new flow starts.
    handler.removeMessages(0);
    if (protocols.isEmpty()) {

      protocols.add(new SyncCommand(this));
      protocols.add(new AlarmSyncCommand(this));
      protocols.add(new ActivitySyncCommand(this));
      protocols.add(new HistoryCountMessage(this));
      protocols.add(new SleepSyncSession(this));
      protocols.add(new UserInfoSyncSession(this));
    } else {
      for (DeviceStore t : protocols) {
        //reset to make ready
        t.reset();
      }

      commandQueue.clear();
      pendingChunks.clear();
    }

    resetCount = 0;
    timeoutIndex = 0;
    protocolIndex = -1;

    // sendNext moves protocolIndex from -1 to 0 and drives the first protocol.
    return sendNext(null);

  }

  /**
   * Advances through the flow until a protocol takes the step, and returns hasActiveFlow: true
   * while protocolIndex is inside the list, false once it has passed the last protocol.
   * encryptedValue is handed to write of a ready protocol and passed along unchanged on each
   * recursive step.
   */
  public boolean sendNext(byte[] encryptedValue) {
    Log.d(logTag, "next");
    if (protocolIndex == -1) {
      protocolIndex++;
    }

    //현재 프로토콜 가져오기
    DeviceStore currentProtocol = currentProtocol();
    // null means the index is past the end or the list is empty, so the flow is over.
    if (currentProtocol == null) {
      return false;
    }

    //프로토콜이 사용준비완료 상태인지 확인
    if (!currentProtocol.isReady()) {
      //프로토콜이 진행중이 아닐때!
      Log.d(logTag, "next not started");

      // Each protocol reaching this point is given the configuration of the first protocol in the
      // list.
      currentProtocol.setConfig(getProtocol(0).getConfig());

      currentProtocol.getLimit();

      // A protocol that is not open is skipped: the index moves on and the call repeats. With six
      // protocols where 1 and 2 are not open, a call at index 1 recurses to 3; at index 6
      // currentProtocol returns null and the result is false.
      if (!currentProtocol.isOpen()) {
        protocolIndex++;
        return sendNext(encryptedValue);
      }

      // An open protocol that is not busy moves the index on without recursing, so the following
      // call addresses the next protocol; a busy one keeps the index.
      if (!currentProtocol.isBusy()) {
        protocolIndex++;
      }
    } else if (!currentProtocol.write(encryptedValue)) {
      protocolIndex++;
      return sendNext(encryptedValue);
    }
    return hasActiveFlow();
  }

  /**
   * Entry point for every notification. The joined bytes are logged and kept in decryptedValues
   * for the load calls, while decrypted holds Encryption.decrypt of them and drives the opcode
   * checks. Events are tested first, then the no-flow case, then sync-flow messages; a message
   * that fits none is dropped.
   */
  @Override
  //byte[] 데이터 블루투스로 입력됨-> 데이터 처리
  public void setData(byte[] encryptedValue) {
    byte[] decryptedValues = reassemble(encryptedValue);

    if (decryptedValues == null) {
      return;
    }

    Log.d(logTag, "read");

    bleManager.logReceived(decryptedValues, null);
    byte[] decrypted = Encryption.decrypt(decryptedValues);

    if (isEventMessage(decrypted)) {
      handleEvent(decryptedValues, decrypted);
    }

    else if (!hasActiveFlow()) {
      // With no flow running, a message whose decrypted opcode matches HistoryCountMessage is read
      // as one blood-pressure record and reported at once with notifyResult state 6, pressure 0
      // and the record's Error Code.
      if (opCodeOf(decrypted) == opCodeOf(HistoryCountMessage.markWriteTime())) {
        //만약 데이터 S2 값이면 (혈압S2 데이터)
        BloodPressureMessage bp = new BloodPressureMessage(0);
        bp.load(decryptedValues);
        Log.d(logTag, "read s2NibpDataDtoA : " + bp.getLabel());
        bp.build(bp.getItems()).reset();
        bleManager.notifyResult(6, 0, bp.findElement("Error Code").getValue().byteValue());
      } else {
        // Other messages without a flow go to the standalone protocol instances.
        dispatchSyncMessage(decryptedValues);
      }
    }
    //3. 디바이스 동기화 플로우 메시지 확인
    else if (isSyncFlowMessage(decrypted)) {
      handleSyncFlow(decryptedValues, decrypted);
    }
  }

  //3. 디바이스 동기화 플로우 메시지로 확인된 경우
  private void handleSyncFlow(byte[] encryptedValues, byte[] decryptedValues) {
    Log.d(logTag, "read isDataSyncFlow");

    // setData calls this only while a flow is active, so notifyFlowEnd is signalled for each
    // sync-flow message.
    if (hasActiveFlow()) {
      notifyFlowEnd();
    }

    ResponseMessage.ReadableResponse response = new ResponseMessage.ReadableResponse(0);
    // The response wrapper is loaded only when its fixed length equals the decrypted length;
    // otherwise it keeps its constructed state, which then decides the checks below.
    if (response.getLength() == decryptedValues.length) {
      //리스폰스 메시지 장치 데이터 가져오기 (패킷 형태)
      response.load(encryptedValues);
      Log.d(logTag, "read : response message : " + messageCodeOf(response.getDecrypted()));
    }

    //디바이스 프로토콜 데이터 확인
    int protocolIndex = findProtocolIndex(decryptedValues);
    if (protocolIndex < 0) {
      Log.d(logTag, "read cannot find data sync flow opcode : " + Integer.toHexString(decryptedValues[0]));
      return;
    }

    Log.d(logTag, "read : " + getProtocol(protocolIndex).getName());

    // Step number is byte 3 of the decrypted message as a signed value; -2 for a message of 3
    // bytes or fewer.
    int stepNumber = messageCodeOf(decryptedValues);
    Log.d(logTag, "read : " + stepNumber);

    //nibp 데이터 형태일때 처리
    if (getProtocol(protocolIndex).getName().equals("ProtocolNIBP")
        && currentProtocol().getMode() == opCodeOf(HistoryCountMessage.markWriteTime())) {
      Log.d(logTag, "decryptedValue[5] " + decryptedValues[5]);
      if (decryptedValues[5] == nibpIndex || nibpIndex == 0) {
        nibpIndex++;
        PrefManager.setKeyNibpIndex(nibpIndex);
      } else {
        if (nibpCheckCount == 3) {
          stopSync();
          Log.d(logTag, "ProtocolNIBP chk stop");

          bleManager.notifyFailure();

        } else {
          nibpCheckCount++;
          Log.d(logTag, "ProtocolNIBP chk: " + decryptedValues[5] + " real: " + nibpIndex);

          // The request is built only to read the message code it carries for nibpIndex; that code
          // goes to removeAt on the NIBP protocol before sendNext is called.
          HistoryRequestMessage res = new HistoryRequestMessage(nibpIndex);
          res.updateCrc();
          byte opCode = opCodeOf(HistoryCountMessage.markWriteTime());
          byte messageCode = res.findElement("Message Code").getValue().byteValue();

          byte[] protocolOpcode = {opCode};
          // The field is pointed at the protocol whose mode matches the HistoryCountMessage opcode
          // before resending.
          this.protocolIndex = findProtocolIndex(protocolOpcode);
          DeviceStore nibpProtocol = currentProtocol();

          nibpProtocol.removeAt(messageCode);

          sendNext(null);
          return;
        }
      }
    }

    // A message for a protocol other than the current one makes it current; the logs only record
    // the mismatch.
    if (protocolIndex != this.protocolIndex) {
      if (this.protocolIndex == -1) {
        Log.d(logTag, "read sync flow protocol is not started");
      } else {
        if (currentProtocol() != null) {
          Log.d(logTag, "read protocol is not same with current : " + stepNumber + ", " + currentProtocol().getMode());
        }
      }
      this.protocolIndex = protocolIndex;
    }

    DeviceStore currentProtocol = currentProtocol();
    // A message for a protocol that is no longer open: the flow index goes back to -1, and if the
    // protocol accepts the item for this step, the item parses the raw bytes and its result is
    // queued as a sample. The following sendNext then starts again at index 0.
    if (currentProtocol != null && !currentProtocol.isOpen()) {
      Log.d(logTag, "read sync flow protocol already finished");

      //protocolIndex 초기값 -1로 초기화
      this.protocolIndex = -1;
      DataItem protocol = currentProtocol.getItem(stepNumber);
      if (protocol != null) {
        if (currentProtocol.addItem(protocol)) {

          Session decryptedResponse = (Session) protocol;
          decryptedResponse.load(encryptedValues);
          Log.d(logTag, "read add command from received message after finish syncing : " + protocol.getLabel());
          onSample(decryptedResponse.build(decryptedResponse.getItems()));
        }
      }
    } else if (currentProtocol != null) {
      //존재하는 프로토콜
      DataItem processWith = currentProtocol.findItem(messageCodeOf(response.getDecrypted()), null);
      // The step advances when the matched item is writable, the response is not locked, or it
      // reports OK; otherwise removeAt gets step - 1, which the log calls going to the previous
      // step.
      if (currentProtocol.isWritable(processWith) || !response.isLocked() || response.isResponseOk()) {
        Log.d(logTag, "read move to step : " + stepNumber);
        currentProtocol.removeAt(stepNumber);
      } else {
        if (processWith != null) {
          Log.d(logTag, "readSyncFlowMessage : " + processWith.getLabel());
          // Exception for step 2 of the protocol whose mode matches SyncCommand's opcode: removeAt
          // gets step 3 and writeAt gets the raw bytes with 2, then the method returns without
          // calling sendNext.
          if (stepNumber == 2
              && currentProtocol.getMode() == SyncCommand.markWriteTime()[0]) {
            Log.d(logTag, "read received " + processWith.getUnit() + " invalid response.. go to next");
            currentProtocol.removeAt(stepNumber + 1);
            currentProtocol.writeAt(encryptedValues, 2);
            return;
          }
          Log.d(logTag, "read received " + processWith.getUnit() + " invalid response.. go to previous");
        }
        currentProtocol.removeAt(stepNumber - 1);
      }
    } else {
      Log.d(logTag, "read move to step : " + stepNumber);
    }

    // false means protocolIndex has passed the last protocol, so the collected samples are run and
    // the sync stopped.
    if (!sendNext(encryptedValues)) {
      Log.d(logTag, "read finished");

      runCommands();
    }
  }


  /**
   * Routes a message arriving with no flow to the matching standalone instance, using the opcode
   * of the bytes it is given, which setData passes before decryption. A SyncCommand opcode is only
   * logged; an opcode matching none of these is ignored.
   */
  private void dispatchSyncMessage(byte[] decryptedValues) {
    byte opCode = opCodeOf(decryptedValues);
    if (opCode == opCodeOf(SyncCommand.markWriteTime())) {
      Log.w(logTag, "read already sync flow protocol finished... but User Info protocol comes...");
    } else if (opCode == opCodeOf(AlarmSyncCommand.markWriteTime())) {
      alarmSync.write(decryptedValues);
    } else if (opCode == opCodeOf(ActivitySyncCommand.markWriteTime())) {
      activitySync.write(decryptedValues);
    } else if (opCode == opCodeOf(HistoryCountMessage.markWriteTime())) {
      historyCount.write(decryptedValues);
    } else if (opCode == opCodeOf(SleepSyncSession.getRecvOpCode())) {
      sleepSync.write(decryptedValues);
    } else if (opCode == opCodeOf(UserInfoSyncSession.getRecvOpCode())) {
      userInfoSync.write(decryptedValues);
    }
  }

  /**
   * Timeout and sync-error events are handled first whatever the flow state. After them, any event
   * is ignored while a flow is active; otherwise the BPM, low-battery, connection-check, PIN-code
   * and data-reset kinds are tested in that order.
   */
  private void handleEvent(byte[] encryptedValues, byte[] decryptedValues) {
    if (isTimeOutEvent(decryptedValues)) {
      Log.d(logTag, "read isTimeOutEvent");

      TimeOutCommand timeOutCommand = new TimeOutCommand(0);
      timeOutCommand.load(encryptedValues);
      Log.d(logTag, "read : " + timeOutCommand.getLabel());

      Log.d(logTag, "read : " + timeOutCommand.isReadable());

      timeOutCommand.updateCrc();

      // Field 4 of the timeout message is read as a CodeField; its value goes to findItem together
      // with the message code.
      CodeField codeField = (CodeField) timeOutCommand.cast(4);
      byte protocolOpCode = timeOutCommand.findElement("Time Out Op Code").getValue().byteValue();
      byte messageCode = timeOutCommand.findElement("Time Out Message Code").getValue().byteValue();

      byte[] protocolOpcode = {protocolOpCode};
      // The timed-out protocol becomes current, chosen by the high nibble of the reported opcode;
      // an unknown opcode makes currentProtocol return null and the event is dropped.
      protocolIndex = findProtocolIndex(protocolOpcode);
      DeviceStore protocol = currentProtocol();
      if (protocol == null) {
        return;
      }
      protocol.findItem(messageCode, (Integer) codeField.getValue());
      // The reported message code goes to removeAt, the call handleSyncFlow uses to change step,
      // and sendNext carries on from there.
      protocol.removeAt(messageCode);

      sendNext(null);
    } else if (isSyncErrorEvent(decryptedValues)) {
      SyncErrorMessage threshold = new SyncErrorMessage(0);
      threshold.load(encryptedValues);
      Log.d(logTag, "read isSyncErrorEvent : " + threshold.getLabel());

      // A sync error outside a flow just clears state. Inside a flow, the current protocol is
      // enabled and given a write with no bytes, any exception is only printed, and then the flow
      // is stopped and started again through isActive.
      if (!hasActiveFlow()) {
        Log.d(logTag, "read has no flow, stop");
        stopSync();
        return;
      }

      Log.d(logTag, "read restart caused by sync error event");

      try {
        currentProtocol().setEnabled(true);
        currentProtocol().write(null);
      } catch (Exception e) {
        e.printStackTrace();
      }
      stopSync();
      isActive();

    }

    // isActive above can leave a new flow running, in which case a sync-error event ends here too.
    if (hasActiveFlow()) {
      Log.d(logTag, "readEventMessage ignore while Data sync flow protocol not finished");
      return;
    }


    if (isBpmEvent(decryptedValues)) {
      Log.d(logTag, "read isBpmEvent");

      StatusResponseCommand request = new StatusResponseCommand(0);
      request.load(encryptedValues);

      Log.d(logTag, "readEventMessage : " + request.getLabel());

      // State, pressure and error flag go to notifyResult as read, and the sync is then stopped.
      short state = ((ShortField) request.findElement("State")).getValue().shortValue();
      int pressure = (Integer) ((IntegerField) request.findElement("Pressure")).getValue();
      short errorCode = ((NamedShortField) request.findElement("Error Flag")).getValue().shortValue();

      bleManager.notifyResult(state, pressure, errorCode);

      stopSync();
    } else if (isLowBatteryEvent(decryptedValues)) {
      Log.d(logTag, "read isLowBatteryEvent");

      ReadResponse resource = new ReadResponse(0);
      resource.load(encryptedValues);

      Log.d(logTag, "readEventMessage : " + resource.getLabel());

      resource.findElement("Response");

      // Response codes map to two flags: 5 clears both, 6 sets low battery only, 9 sets auto
      // display only, 10 sets both. Any other value changes nothing.
      if (resource.findElement("Response").getValue().toString().equals("5")) {
        bleManager.setLowBattery(0);
        PrefManager.setKeyAutoDisplay(0);
        PrefManager.setKeyLowBattery(0);

      } else if (resource.findElement("Response").getValue().toString().equals("6")) {
        bleManager.setLowBattery(1);
        PrefManager.setKeyAutoDisplay(0);
        PrefManager.setKeyLowBattery(1);

      } else if (resource.findElement("Response").getValue().toString().equals("9")) {
        bleManager.setLowBattery(0);
        PrefManager.setKeyAutoDisplay(1);
        PrefManager.setKeyLowBattery(0);
      } else if (resource.findElement("Response").getValue().toString().equals("10")) {
        bleManager.setLowBattery(1);
        PrefManager.setKeyAutoDisplay(1);
        PrefManager.setKeyLowBattery(1);
      }
      Log.i(logTag, "Low battery, Device Auto display: " + resource.findElement("Response").getValue().toString());
    } else if (isCommCheckEvent(decryptedValues)) {
      //컨넥션 체크
      ResponseCommand request = new ResponseCommand(0);
      request.load(encryptedValues);

      Log.d(logTag, "read isCommCheckEvent : " + request.getLabel());


      // A connection check is answered at once with an empty ResponseDataCommand.
      ResponseDataCommand responseData = new ResponseDataCommand(1);
      responseData.setSize(0);

      onPayload(responseData);
    } else if (isPinCodeEvent(decryptedValues)) {
      PinCodeData pinCodeData = new PinCodeData(1);
      pinCodeData.load(encryptedValues);
      PrefManager.setKeyPinCode(pinCodeData.findElement("Pin_Code").getValue().toString());
      Log.d(logTag, "read pin code");
    } else if (isDataResetEvent(decryptedValues)) {
      // The data-reset answer is stored only when the saved data-reset key is 8; the Request byte
      // is kept as an unsigned decimal string, so 0xFE becomes 254.
      if (PrefManager.getKeyDataReset() == 8) {
        DeviceResponse cResponseInfo = new DeviceResponse(1);
        cResponseInfo.load(encryptedValues);
        PrefManager.setKeyDataResetResult(String.valueOf(cResponseInfo.findElement("Request").getValue().byteValue() & 0xFF));
        Log.d(logTag, "read isCommCheckEvent : " + PrefManager.getKeyDataResetResult());
      }
    }

  }

  // 20바이트 패킷은 뒤에 조각이 이어지는 것으로 보고 모아 두었다가 마지막 조각이 오면 합친다
  private byte[] reassemble(byte[] encryptedValue) {
    // Any received packet counts as an answer: the retry counters start over and the response
    // timer is re-armed before the fragment is examined.
    resetCount = 0;
    timeoutIndex = 0;
    resetTimeout();

    if (encryptedValue.length == 20) {
      pendingChunks.add(encryptedValue);
      Log.d(logTag, "read encryptedValues reached 20. save to queue");
      return null;
    }
    // A packet of any other length ends the message: with buffered fragments, 20 + 20 + 7 bytes
    // give one 47-byte array; with none, the packet is returned as it is.
    if (pendingChunks.size() > 0) {
      pendingChunks.add(encryptedValue);

      encryptedValue = ByteUtils.concat(pendingChunks);

      pendingChunks.clear();
      Log.d(logTag, "read encryptedValues append to queue. total length : " + encryptedValue.length);
    }

    return encryptedValue;

  }

  /**
   * Every write re-arms the response timer before the bytes are logged and sent.
   */
  public void writeBytes(byte[] encryptedValues) {
    resetTimeout();

    bleManager.logSent(encryptedValues, null);
    bleManager.writeCharacteristic(characteristic, encryptedValues);
  }

  @Override
  public void onPayload(Payload command) {
    DeviceStore totalCount = currentProtocol();
    if (totalCount != null) {
      Log.d(logTag, "write total : " + totalCount.getIndex());
    }
    Log.d(logTag, "write : " + ((DataItem) command).getLabel());

    writeBytes(command.getBytes());
  }

  /**
   * Opcode is the high nibble of byte 0, left in place: 0x5A gives 0x50. null or empty input gives
   * 0, which the event checks treat as no opcode.
   */
  public byte opCodeOf(byte[] v) {
    if (v == null) {
      return 0;
    }
    if (v.length == 0) {
      return 0;
    } else {
      return (byte) (v[0] & 0xF0);
    }
  }

  /**
   * Returns the first protocol whose mode has the same high nibble as the message's opcode, or -1
   * when none does, including for an empty list. Masking both sides with 0xF0 drops sign
   * extension, so opcode byte 0xA0 (-96) still matches a mode of 0xA3.
   */
  public int findProtocolIndex(byte[] v) {
    byte opCode = opCodeOf(v);
    int protocolTotalCout = protocols.size();
    for (int protocolIndex = 0; protocolIndex < protocolTotalCout; protocolIndex++) {
      if ((opCode & 0xF0) == (getProtocol(protocolIndex).getMode() & 0xF0)) {
        return protocolIndex;
      }
    }
    return -1;
  }

  /**
   * Message code is byte 3 as a signed value, so 0x90 gives -112; -1 marks null and -2 a message
   * of 3 bytes or fewer.
   */
  public int messageCodeOf(byte[] v) {
    if (v == null) {
      return -1;
    }
    if (v.length <= 3) {
      return -2;
    }
    return v[3];
  }

  /**
   * A message is an event when its opcode is non-zero and matches any of the eight event kinds;
   * each check below compares the opcode with one command's opcode.
   */
  public boolean isEventMessage(byte[] v) {
    return opCodeOf(v) != 0
        && (isBpmEvent(v)
        || isLowBatteryEvent(v)
        || isSyncErrorEvent(v)
        || isTimeOutEvent(v)
        || isCommCheckEvent(v)
        || isPinCodeEvent(v)
        || isDataResetEvent(v)
        || isPressureEvent(v)
    )
        ;
  }

  public boolean isBpmEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(RequestSession.markWriteTime());
  }

  public boolean isLowBatteryEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(ReadCommandSet.getResponseCode());
  }

  public boolean isSyncErrorEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(ThresholdCommandSet.getResponseCode());
  }

  public boolean isTimeOutEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(TimeOutCommand.getOpCode());
  }

  public boolean isCommCheckEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(ResponseSession.markWriteTime());
  }

  public boolean isPinCodeEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(PinCommandSet.getResponseCode());
  }

  public boolean isDataResetEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(DeviceCommandSet.getResponseCode());
  }

  public boolean isPressureEvent(byte[] v) {
    return opCodeOf(v) != 0
        && opCodeOf(v) == opCodeOf(PressureSession.markWriteTime());
  }

  //3. 동기화 수행하는 프로토콜 리스트
  //3. 디바이스 동기화 플로우 메시지 확인
  public boolean isSyncFlowMessage(byte[] v) {
    byte opCode = opCodeOf(v);
    return (opCode == opCodeOf(SyncCommand.markWriteTime())
        || opCode == opCodeOf(AlarmSyncCommand.markWriteTime())
        || opCode == opCodeOf(ActivitySyncCommand.markWriteTime())
        || opCode == opCodeOf(HistoryCountMessage.markWriteTime())
        || opCode == opCodeOf(SleepSyncSession.getRecvOpCode())
        || opCode == opCodeOf(UserInfoSyncSession.getRecvOpCode())
    );
  }

  /**
   * True for any index from -1 to size-1 when the list is not empty, so a flow counts as active
   * before its first step; false after stopSync empties the list or once the index reaches size.
   */
  public boolean hasActiveFlow() {
    return protocols.size() > 0 && protocolIndex < protocols.size();
  }

  @Override
  public boolean isRunning() {
    return protocolIndex > -1 && protocolIndex < (protocols.size() - 1);
  }

  //현재 인덱스의 프로토콜 가져오기
  public DeviceStore currentProtocol() {
    if (!hasActiveFlow()) {
      return null;
    }
    try {
      return getProtocol(protocolIndex);
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside the list, the type currentProtocol
   * catches.
   */
  public DeviceStore getProtocol(int protocolIndex) {
    if (protocolIndex < 0 || protocolIndex >= protocols.size()) {
      throw new ArrayIndexOutOfBoundsException("length=" + protocols.size() + "; index=" + protocolIndex);
    }
    return protocols.get(protocolIndex);
  }

  /**
   * Position reported by the current protocol, which handleMessage compares with elapsedRealtime;
   * -1 when there is no current protocol and the call fails.
   */
  public long currentPosition() {
    try {
      return currentProtocol().getPosition();
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  //디바이스 동기화 리스폰시간 체크
  public boolean checkTimeout(long timeout) {
    if (!hasActiveFlow()) {
      return false;
    }
    Log.d(logTag, "isTimeOut : " + timeout);
    try {
      return currentProtocol().checkTimeout(timeout);
    } catch (Exception e) {
      Log.d(logTag, "isTimeOut " + e.getMessage());
    }
    return false;
  }

  /**
   * Drains the sample queue on a new thread and returns the queue size counted before it starts;
   * the caller's thread calls stopSync right away without waiting. Progress goes out as (total,
   * done): values 3 and 4 give (7, 0), (7, 3), (7, 7) and finally (7, 8).
   */
  public int runCommands() {
    handler.removeMessages(0);

    int size = commandQueue.size();

    Log.d(logTag, "runCommand : " + size);
    new Thread(new Runnable() {
      @Override
      public void run() {
        int total = 0;
        int current = 0;

        // For an empty queue the total stays 0, no starting progress is sent, and the last report
        // is (0, 1).
        if (commandQueue.peek() != null) {
          Log.d(logTag, "runCommand count total");
          for (Sample command : commandQueue) {
            total += command.getValue();
          }
          bleManager.notifyProgress(total, 0);
        }

        bleManager.notifyRunStart();
        Sample command;
        while ((command = commandQueue.poll()) != null) {
          Log.d(logTag, "runCommand execute");
          // Each sample is run through reset, and its value counts toward progress after that.
          command.reset();
          current += command.getValue();
          bleManager.notifyProgress(total, current);
        }
        Log.d(logTag, "runCommand finish execute");
        bleManager.notifyRunEnd();
        bleManager.notifyProgress(total, total + 1);
      }
    }).

        start();

    stopSync();

    return size;
  }

  @Override
  public void onProgress(int index, int total) {
    int size = index;
    int totalSize = 0;
    MessageCountMessage config = protocols.get(0).getConfig();
    if (config.isLocked()) {
      size = config.getTotalMessageCount();
    }

    for (int i = 0; i < protocols.size(); i++) {
      totalSize += protocols.get(i).getCount();
    }

    bleManager.notifyProgress(size, totalSize);
  }

  @Override
  public void onError(String errMsg) {
    Log.d(logTag, "log : " + errMsg);
  }

  @Override
  public void stopSync() {
    Log.d(logTag, "stop");

    handler.removeMessages(0);
    protocols.clear();
    resetCount = 0;
    timeoutIndex = 0;
    protocolIndex = -1;
    nibpIndex = 0;
    nibpCheckCount = 0;
    PrefManager.setKeyNibpIndex(0);
  }

  @Override
  public void onSample(Sample sample) {
    // null samples are ignored; others join the queue drained by runCommands.
    if (sample != null) {
      Log.d(logTag, "addCommand");
      commandQueue.add(sample);
    }
  }

  @Override
  public void onComplete(@NonNull Sample sample) {
    Log.d(logTag, "removeCommand");
    commandQueue.remove(sample);
  }

  /**
   * Arms the response timer. When not connected nothing changes and any pending timer stays. While
   * timeoutIndex is inside the schedule the timer gets that entry's delay; once the schedule is
   * used up it restarts at entry 0 and counts a round, and when resetCount is already 3 it instead
   * sends a ThresholdRequest sized -1, stops the sync and reports failure.
   */
  public void resetTimeout() {
    boolean isConnected = bleManager.isConnected();
    if (!isConnected) {
      Log.d(logTag, "resetTimeout not connected");
      return;
    }
    if (timeoutIndex < timeouts.length) {
      Log.d(logTag, "resetTimeout : " + timeouts[timeoutIndex]);
      handler.removeMessages(0);
      handler.sendEmptyMessageDelayed(0, timeouts[timeoutIndex]);
    } else {
      if (resetCount < 3) {
        resetCount++;
        Log.d(logTag, "resetTimeout reset count : " + resetCount);
        timeoutIndex = 0;
        Log.d(logTag, "resetTimeout : " + timeouts[timeoutIndex]);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, timeouts[timeoutIndex]);
      } else {

        Log.d(logTag, "resetTimeout reset count reached max : 3");
        timeoutIndex = 0;
        resetCount = 0;

        ThresholdRequest threshold = new ThresholdRequest(0);
        threshold.setSize(-1);
        onPayload(threshold);

        stopSync();
        bleManager.notifyFailure();
      }
    }
  }

  /**
   * This method, like pause, resume, close, setMode and setLevel, sends its command at once.
   */
  @Override
  public void stop() {
    PressureDataCommand pressureDataCommand = new PressureDataCommand(0);
    pressureDataCommand.setSize(0);
    onPayload(pressureDataCommand);
  }

  @Override
  public void pause() {
    RequestCommand requestCommand = new RequestCommand(0);
    requestCommand.setSize(0);
    onPayload(requestCommand);
  }

  @Override
  public void resume() {
    ReadRequest readRequest = new ReadRequest(0);
    readRequest.setSize(0);
    onPayload(readRequest);
  }

  @Override
  public void flush() {
    // Only the standalone alarmSync is touched, not the instance in the flow list; isBusy is
    // called and its result discarded.
    alarmSync.reset();
    alarmSync.isBusy();
  }

  @Override
  public void close() {
    PinCodeRequest pinCodeRequest = new PinCodeRequest(0);
    pinCodeRequest.setSize(0);
    onPayload(pinCodeRequest);
  }

  @Override
  public void setMode(int i) {
    PinCodeAck pinCodeAck = new PinCodeAck(2);
    pinCodeAck.setSize(i);
    onPayload(pinCodeAck);
  }

  @Override
  public void setLevel(int i) {
    DeviceRequest operatorParams = new DeviceRequest(0);
    operatorParams.setSize(i);
    onPayload(operatorParams);
  }

  public void notifyFlowEnd() {
    bleManager.notifyFlowEnd();
  }

  //메세지 핸들러
  @Override
  public void handleMessage(Message msg) {
    Log.d(logTag, "handleMessage from protocol manager timeout");
    if (timeoutIndex >= timeouts.length) {
      resetTimeout();
      return;
    }

    // isTimeOut 타이머 체크
    if (checkTimeout(timeouts[timeoutIndex])) {
      Log.w(logTag, "timeout[" + timeoutIndex + "]" + " : " + timeouts[timeoutIndex]);
      // The counter rises before the resend, so the writeBytes inside onPayload re-arms with the
      // next entry's delay; after the third timeout it finds the schedule used up and starts a new
      // round.
      timeoutIndex++;
      DeviceStore currentProtocol = currentProtocol();
      Log.d(logTag, "handleMessage timeout currentProtocol : " + currentProtocol + "(" + currentProtocol.getMode() + ")");
      if (currentProtocol != null && currentProtocol.isOpen()) {
        // A protocol mode of 0 ends the sync instead of resending.
        if (currentProtocol.getMode() == 0) {
          Log.d(logTag, "handleMessage invalid message code");

          Log.d(logTag, "timeout finished");
          stopSync();

          return;
        }
        // The user-info protocol, matched on either its send or receive opcode, gets its next
        // message sent again as it is.
        if (currentProtocol.getMode() == UserInfoSyncSession.getSendOpCode()[0]
            || currentProtocol.getMode() == UserInfoSyncSession.getRecvOpCode()[0]) {
          onPayload((Payload) currentProtocol.next());
          return;
        }
        // Field 4 of the next message supplies the TimeOutCommand argument when it is a
        // ThresholdField or CodeField; any other field type gives 0.
        Field2 field = currentProtocol.next().cast(4);

        TimeOutCommand timeOutCommand = field instanceof ThresholdField || field instanceof CodeField ?
            new TimeOutCommand(field.getValue().intValue())
            : new TimeOutCommand(0);
        ShortField byteValue = (ShortField) timeOutCommand.findElement("Time Out Op Code");
        // Op code and message code are stored as unsigned values from 0 to 255, so a mode of -96
        // becomes 160; length and CRC are recomputed after the fields change.
        byteValue.assign((short) (currentProtocol.getMode() & 0xFF));

        ShortField byteValue2 = (ShortField) timeOutCommand.findElement("Time Out Message Code");
        byteValue2.assign((short) (currentProtocol.getCapacity() & 0xFF));

        timeOutCommand.updateDataLength();
        timeOutCommand.updateCrc();
        onPayload(timeOutCommand);
      }

    }
    else if (hasActiveFlow()) {
      // Not yet timed out, so the timer is re-armed from the protocol's last position. With a 5000
      // ms limit: position 1000 and now 3000 give 5000 - 2000 = 3000, so the timer fires again in
      // 3000 ms. Position 1000 and now 8000 give -2000, so resetTimeout arms a full 5000 ms.
      long current = currentPosition();
      long now = SystemClock.elapsedRealtime();
      long timeout = timeouts[timeoutIndex];
      Log.d(logTag, "isTimeOut : " + now + " - " + current + " = " + (now - current) + "(" + timeout + "-" + (now - current) + " = " + (timeout - (now - current)) + ")");
      long remainingTime = timeout - (now - current);

      if (remainingTime < 0) {
        resetTimeout();
        return;
      }

      if (handler.hasMessages(0)) {
        handler.removeMessages(0);
      }
      handler.sendEmptyMessageDelayed(0, remainingTime);
      Log.d(logTag, "timeout reset timeout index to zero");
    } else {
      // No flow left: stopSync removes the timer message without re-arming it, so the timer stops.
      stopSync();
      Log.d(logTag, "timeout finished");

    }
  }

}
