/*
 * Runs a bound Android service that keeps one BLE link to a device and forwards link, data and
 * sync events to remote clients. Each start intent supplies the device address and a sync flag,
 * lazily builds a BleGattManager whose callback drives the flow, and asks it to connect. When
 * services are discovered, notifications are enabled on one characteristic and a ProtocolManager
 * is built over it; that object, held in syncControl, serves most binder requests. Every event
 * fans out to the RemoteCallbackList under the service's monitor. Unregistering the last client
 * stops the service and tears down the manager.
 */
package com.garnolia.healthcare.nrf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.garnolia.healthcare.ble.BaseService;
import com.garnolia.healthcare.ble.BleCallbacks;
import com.garnolia.healthcare.ble.BleGattManager;
import com.garnolia.healthcare.ble.BleUuids;
import com.garnolia.healthcare.message.ProtocolManager;
import com.garnolia.healthcare.message.type.Device;
import com.garnolia.healthcare.utils.WeakRefHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HSquareService extends BaseService implements WeakRefHandler.IOnHandlerMessage {
	private static final String TAG = HSquareService.class.getSimpleName();
	/**
	 * Stays null until onServicesDiscovered finds a service whose UUID matches service1820. After
	 * that it keeps its value for the service's lifetime, even across later discoveries.
	 */
	private BluetoothGattService gattService = null;
	private BluetoothGattCharacteristic characteristic = null;
	/**
	 * Null until services are discovered. For that reason each binder request that uses it checks
	 * for null first and does nothing when it is null.
	 */
	private Device syncControl = null;
	/**
	 * Built once under the service's lock in onStartCommand and reused by later starts. Both
	 * unregisterCallback (after the last client leaves) and onDestroy set it back to null.
	 */
	private BleGattManager bleManager;
	/**
	 * Taken from the most recent start intent. The delayed reconnect tasks read it when they fire,
	 * not when they are scheduled.
	 */
	private String deviceAddress;

	/**
	 * Set from outside through setMessageHandler. handleMessage forwards to it without a null
	 * check.
	 */
	private WeakRefHandler.IOnHandlerMessage messageHandler;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		String deviceName = intent.getStringExtra("device_name");
		deviceAddress = intent.getStringExtra("device_address");
		int rssi = intent.getIntExtra("device_rssi", 0);
		// When the extra is absent, requestSync defaults to true, so a plain start also starts a
		// sync once services are found.
		final boolean requestSync = intent.getBooleanExtra("request_sync", true);
		Log.d(TAG, "onStartCommand device name : " + deviceName);
		Log.d(TAG, "onStartCommand device RSSI : " + rssi);
		Log.d(TAG, "onStartCommand : " + deviceAddress);
		// Holding the same monitor as the event fan-outs means a manager is never created while a
		// broadcast is running, and two starts cannot both create one.
		synchronized (this) {
			if (bleManager == null) {
				Log.d(TAG, "onStartCommand close ble");
				bleManager = new BleGattManager(getApplicationContext(), new BleCallbacks.NoOpBleCallback() {

					@Override
					public void onGattConnected(BluetoothGatt gatt, BluetoothDevice device) {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								// If beginBroadcast throws, for example because an earlier
								// broadcast was left open after an exception, the open broadcast
								// is closed and then begun again. That leaves N between 0 and the
								// number of registered clients.
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								// A RemoteException from one client is caught inside the loop, so
								// a dead client does not stop the others from hearing the event.
								// The outer catch keeps a failure from reaching the BLE callback
								// thread.
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onConnected(device.getAddress());
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onGattDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
						// The intent broadcast and syncControl.stopSync() run before clients are
						// told. stopSelf comes last so clients still receive onDisconnected.
						broadcast("com.garnolia.healthcare.bluetoothle.ACTION_GATT_DISCONNECTED");
						if (syncControl != null) {
							syncControl.stopSync();
						}
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onDisconnected(device.getAddress());
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
						stopSelf();
					}

					@Override
					public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
						// The loop reads gatt.getServices() rather than the services argument. If
						// several services match, the last one wins.
						for (BluetoothGattService gService : gatt.getServices()){
							if (BleUuids.ServiceUuids.service1820.equals(gService.getUuid())){
								gattService = gService;
							}
						}
						// If no service matched, nothing is set up and no sync is scheduled.
						if (gattService != null) {
							characteristic = gattService.getCharacteristic(BleUuids.CharacteristicUuids.characteristic2A80);
							// Notifications are switched on before the ProtocolManager exists, so
							// the protocol object starts with the characteristic already
							// reporting.
							bleManager.setNotification(characteristic, true);

							syncControl = new ProtocolManager(bleManager, characteristic, HSquareService.this);
							// With requestSync false, the link stays connected and idle until a
							// client calls requestSyncFlow.
							if (!requestSync) {
								return;
							}

							// After 3000 ms, connect runs again. The link is now up, so connect
							// takes the requestSync branch and calls syncControl.isActive(). The
							// timer cancels itself so its thread ends after this single run.
							final Timer t = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									connect(deviceAddress, requestSync);
									t.cancel();
								}
							};
							t.schedule(task, 3000);
						}
					}

					@Override
					public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
						// The battery-level UUID is only logged. Every value read, battery or not,
						// goes to syncControl.setData.
						if (characteristic.getUuid().equals(BleUuids.CharacteristicUuids.characteristic2A19)) {
							Log.d(TAG, "characteristicRead battery level");
						}
						syncControl.setData(characteristic.getValue());
					}

					@Override
					public void onDataRead(byte[] data, String mac) {
						synchronized (HSquareService.this) {
						// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
						// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onRead(data, mac);
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onDataWrite(byte[] data, String mac) {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onWrite(data, mac);
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onProgress(long currentBytes, long totalBytes) {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onProgress(currentBytes, totalBytes);
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onSyncFinish() {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onSyncFinish();
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onLowBattery(int value) {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onLowBattery(value);
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onBpMeasure(int hiPressure, int lowPressure, int heartRate) {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onBpMeasure(hiPressure, lowPressure, heartRate);
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onRunCommands() {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onRunCommands();
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onSyncFlow() {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onSyncFlow();
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onSyncFail() {
						synchronized (HSquareService.this) {
							// finishBroadcast 와 beginBroadcast가 동시에 호출될 경우 exception 발생
							// 0 <= n <= getRegisteredCallbackCount()
							int N;
							try {
								N = callbacks.beginBroadcast();
							} catch (Exception e) {
								callbacks.finishBroadcast();
								N = callbacks.beginBroadcast();
							}
							try {
								for (int i = 0; i < N; i++) {
									try {
										callbacks.getBroadcastItem(i).onSyncFail();
									} catch (android.os.RemoteException e) {
										e.printStackTrace();
									}
								}
								callbacks.finishBroadcast();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			// This runs on every start, not just the first, so a repeated start with the same
			// address either reconnects or, when already connected, starts a sync.
			connect(deviceAddress, requestSync);
		}

		// If the process is killed, the system restarts the service and redelivers the last
		// intent, which carries the device address again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Package-private so the anonymous BLE callback can broadcast through it. Each access that
	 * iterates it holds HSquareService.this.
	 */
	final RemoteCallbackList<RemoteHSquareServiceCallback> callbacks = new RemoteCallbackList<RemoteHSquareServiceCallback>();

	private final RemoteHSquareService.Stub binder = new RemoteHSquareService.Stub() {
		@Override
		public boolean registerCallback(RemoteHSquareServiceCallback cb) {
			Log.d(TAG, "registerCallback");
			return callbacks.register(cb);
		}

		@Override
		public boolean unregisterCallback(RemoteHSquareServiceCallback cb) {
			Log.d(TAG, "unregisterCallback");
			// Teardown depends on the count after this removal. Unregistering an unknown callback
			// still stops the service if no clients remain.
			final boolean unregistered = callbacks.unregister(cb);
			if (callbacks.getRegisteredCallbackCount() == 0) {
				// stopSelf only asks the system to stop. The manager is disconnected, closed and
				// nulled right away, so a delayed reconnect that fires later finds it null.
				stopSelf();
				if (bleManager != null) {
					Log.d(TAG, "unregisterCallback close ble");
					bleManager.disconnect();
					bleManager.close();
					bleManager = null;
				}
			}
			return unregistered;
		}

		@Override
		public void requestSyncFlow() {
			Log.d(TAG, "requestSyncFlow");
			// A request made while a sync is running is ignored. Otherwise a reconnect, and
			// through it a sync start, is scheduled 3000 ms later.
			if (isSyncing()) {
				return;
			}
			final Timer t = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					connect(deviceAddress, true);
					t.cancel();
				}
			};
			t.schedule(task, 3000);
		}

		@Override
		public void requestBpMeasure() {
			// Does not measure by itself. After 3000 ms it calls syncControl.pause(), and does
			// nothing if no protocol object exists by then. The same 3000 ms, null-checked pattern
			// is used in runCommands (stop) and requestLowBatteryTest (resume).
			final Timer t = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (syncControl != null) {
						syncControl.pause();
					}
					t.cancel();
				}
			};
			t.schedule(task, 3000);
		}

		@Override
		public void runCommands() {
			final Timer t = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (syncControl != null) {
						syncControl.stop();
					}
					t.cancel();
				}
			};
			t.schedule(task, 3000);
		}

		@Override
		public void requestLowBatteryTest() {
			final Timer t = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (syncControl != null) {
						syncControl.resume();
					}
					t.cancel();
				}
			};
			t.schedule(task, 3000);
		}

		@Override
		public void cancelSync() {
			// Unlike the timed requests above, this and the following requests act on syncControl
			// at once.
			if (syncControl != null) {
				syncControl.flush();
			}
		}

		@Override
		public void requestDeviceReset(int level) {
			if (syncControl != null) {
				syncControl.setLevel(level);
			}
		}

		@Override
		public void requestPinCode() {
			if (syncControl != null) {
				syncControl.close();
			}
		}

		@Override
		public void sendPinCode(int pin) {
			if (syncControl != null) {
				syncControl.setMode(pin);
			}
		}

		@Override
		public void stopSync() {
			Log.d(TAG, "stopSync");
			if (syncControl != null) {
				syncControl.stopSync();
			}
		}

		@Override
		public boolean isConnected() {
			// Returns false when the manager has been torn down, without asking the BLE layer.
			if (bleManager == null) {
				Log.d(TAG, "isConnected false");
				return false;
			}
			boolean connected = bleManager.isConnected();
			Log.d(TAG, "isConnected " + connected);
			return connected;
		}

		@Override
		public boolean isSyncing() {
			// Reports false when there is no protocol object yet, which lets requestSyncFlow go
			// ahead before services are discovered.
			return (syncControl == null) ? false : syncControl.isRunning();
		}

		@Override
		public IBinder asBinder() {
			return binder;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	protected void connect(String mac, boolean requestSync) {
		Log.d(TAG, "connect");
		try {
			// When bleManager has been set to null (after the last client unregisters or after
			// onDestroy), the outer catch turns a late timer call into a logged no-op.
			if (!bleManager.initialize()) {
				Log.d(TAG, "connect not initialized");
				return;
			}
			// When not connected, this only starts a connection. The sync is then started by the
			// timer that onServicesDiscovered schedules, not here.
			if (!bleManager.isConnected()) {
				Log.d(TAG, "connect just connect");
				bleManager.connect(mac);
			} else {
				if (requestSync) {
					Log.d(TAG, "connect start sync");
					try {
						// syncControl may still be null if the link came up but discovery has not
						// finished; that case is caught and logged.
						syncControl.isActive();
					} catch (NullPointerException | IllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					Log.d(TAG, "connect not start sync");
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		try {
			// Wrapped in try because bleManager may already be null after the last client
			// unregistered.
			bleManager.disconnect();
			bleManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		bleManager = null;
		synchronized (this) {
			try {
				// Unregister all callbacks.
				final int n = callbacks.beginBroadcast();
				for (int i = 0; i < n; i++) {
					binder.unregisterCallback(callbacks.getBroadcastItem(i));
				}
				callbacks.finishBroadcast();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	public void setMessageHandler(WeakRefHandler.IOnHandlerMessage handler) {
		messageHandler = handler;
	}

	/**
	 * setMessageHandler must have been called before any message arrives, otherwise messageHandler
	 * is null.
	 */
	@Override
	public void handleMessage(Message msg) {
		messageHandler.handleMessage(msg);
	}
}
