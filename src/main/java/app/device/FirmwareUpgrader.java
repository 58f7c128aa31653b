/*
 * Sends a firmware image to a device through SwissDevice.notifyListener, using type 0 for the
 * image length, 1 for data chunks and 2 for the byte checksum. configure must run first;
 * startUpgrade then runs a worker task on TaskScheduler. The first attempt uses delayedUpgradeTask
 * and relies on the connection's progress reports arriving in onProgress, which rearms an
 * 18-second timeout. A timeout fails that attempt and restarts once with upgradeTask, which
 * streams without those reports. The upgrading flag and the static upgradeStatus are shared by the
 * workers, the timeout handler and onProgress.
 */
package app.device;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solvifen.swiss.provide.domain.IDevice;
import com.solvifen.swiss.provide.enums.UpgradeState;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;
import com.solvifen.swiss.provide.utils.SWUtils;

import app.io.TaskScheduler;
import app.report.ByteUtils;
import app.report.MathUtils;
import app.report.StreamUtils;
import packet.CommandDispatcher;
import packet.decode.DfuListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 升级处理
 */
public class FirmwareUpgrader implements DfuListener {

	private SwissDevice sender;
	private String filePath;
	private File firmwareFile;
	private long fileLength;
	private long lastActivityTime = 0L;
	private int checksum = 0;
	private OnUpgradeListener listener;
	private int retryCount = 0;
	/**
	 * Cleared only by the timeout handler and never set back. So an instance restarts after a
	 * timeout at most once, and every later startUpgrade takes upgradeTask.
	 */
	private boolean useDelayedStart = true;
	/**
	 * Volatile because the streaming loops read it inside the scheduled tasks while the timeout
	 * handler and stopUpgrade clear it. A stop therefore takes effect before the next chunk.
	 */
	private volatile boolean upgrading = false;
	private IDevice device;
	/**
	 * Static, so it is shared by every instance. startUpgrade sets it to 1; configure, a negative
	 * onProgress or a pre-0.4.32 completion reset it to 0.
	 */
	public static int upgradeStatus = 0;
	private final int idleState = 0;
	private FileInputStream inputStream = null;

	private CommandDispatcher connection;
	private UpgradeBusyCallback busyCallback;
	private Handler timeoutHandler;
	private Runnable delayedUpgradeTask;
	private Runnable upgradeTask;


	public void setBusyCallback(UpgradeBusyCallback callback) {
		this.busyCallback = callback;
	}


	public FirmwareUpgrader() {

		// The no-argument Handler binds to the Looper of the constructing thread, so the
		// constructor must run on a thread that has one. Message 0 is the only one used, and it
		// serves as the progress timeout.
		this.timeoutHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (FirmwareUpgrader.this.upgrading) {
					FirmwareUpgrader.this.listener.onUpgrade(UpgradeState.TIME_OUT);
					if (FirmwareUpgrader.this.busyCallback != null) {
						FirmwareUpgrader.this.busyCallback.onBusyChanged(false);
					}
					FirmwareUpgrader.this.upgrading = false;


					// The flag flips before the 50 ms delayed restart, so the retried startUpgrade
					// runs upgradeTask.
					if (FirmwareUpgrader.this.useDelayedStart) {
						FirmwareUpgrader.this.useDelayedStart = false;

						postDelayed(new Runnable() {
							public void run() {
								FirmwareUpgrader.this.startUpgrade();
							}
						}, 50L);
					}
				}
			}
		};
		this.upgradeTask = new Runnable() {
			public void run() {
				try {
					// 关闭之前的inputstream
					StreamUtils.closeQuietly(FirmwareUpgrader.this.inputStream);
					FirmwareUpgrader.this.inputStream = null;

					// startUpgrade reset checksum just before scheduling this task, so this
					// opening type-2 message carries zero.
					FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 2, FirmwareUpgrader.this.checksum);

					SystemClock.sleep(6000L);
					FirmwareUpgrader.this.inputStream = new FileInputStream(FirmwareUpgrader.this.filePath);

					// The first 20 bytes are a header. They are reversed, the length is read from
					// the start of the reversed copy, and they are never sent, so data chunks
					// begin at file offset 20.
					byte[] data = new byte[20];
					FirmwareUpgrader.this.inputStream.read(data, 0, data.length);
					data = ByteUtils.reverse(data);

					FirmwareUpgrader.this.fileLength = ByteUtils.readLong(data, 0, 3);
					byte[] fileContents = new byte[128];

					FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 0, (int) FirmwareUpgrader.this.fileLength);
					SystemClock.sleep(6000L);

					int max = 0;
					long counter = 0L;
					// Sends 128-byte chunks while more than 128 bytes remain, then the rest as an
					// exact-size copy. For example, a length of 300 sends 128, 128 and 44 bytes.
					while ((counter < FirmwareUpgrader.this.fileLength) && (FirmwareUpgrader.this.upgrading)) {
						if (FirmwareUpgrader.this.fileLength - counter > 128L) {
							max = FirmwareUpgrader.this.inputStream.read(fileContents, 0, 128);
							if (max < 0) {
								throw new IOException("Firmware file is shorter than its header length");
							}
							FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 1, fileContents);
						} else {
							max = FirmwareUpgrader.this.inputStream.read(fileContents, 0, (int) (FirmwareUpgrader.this.fileLength - counter));
							if (max < 0) {
								throw new IOException("Firmware file is shorter than its header length");
							}
							byte[] tmp = new byte[max];
							System.arraycopy(fileContents, 0, tmp, 0, tmp.length);

							FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 1, tmp);
						}
						// Adds the unsigned values of the bytes actually read, so 0xFF then 0x01
						// add 256. The int sum wraps on overflow.
						for (int i = 0; i < max; i++) {
							FirmwareUpgrader.this.checksum += (fileContents[i] & 0xFF);
						}
						counter += max;
						SystemClock.sleep(40L);


						// No DFU listener is set on this path, so progress is reported straight
						// from the sending loop.
						FirmwareUpgrader.this.listener.onReceive(counter, FirmwareUpgrader.this.fileLength);
					}

					// 传输结束，传输校验和
					if (FirmwareUpgrader.this.upgrading) {

						FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 2, FirmwareUpgrader.this.checksum);
						FirmwareUpgrader.this.listener.onUpgrade(UpgradeState.SUCCESS);
						if (FirmwareUpgrader.this.busyCallback != null) {
							FirmwareUpgrader.this.busyCallback.onBusyChanged(false);
						}
					}
				} catch (IOException e) {
					// A missing file, a read error or a header length longer than the file all end
					// the attempt with FAIL and clear the busy state.
					FirmwareUpgrader.this.upgrading = false;
					e.printStackTrace();
					StreamUtils.closeQuietly(FirmwareUpgrader.this.inputStream);
					if (FirmwareUpgrader.this.listener != null) {
						FirmwareUpgrader.this.listener.onUpgrade(UpgradeState.FAIL);
					}
					if (FirmwareUpgrader.this.busyCallback != null) {
						FirmwareUpgrader.this.busyCallback.onBusyChanged(false);
					}
				} finally {
					FirmwareUpgrader.this.upgrading = false;
					// The catch branch has already closed the stream on failure.
					if (FirmwareUpgrader.upgradeStatus == 1) {
						StreamUtils.closeQuietly(FirmwareUpgrader.this.inputStream);
					}
				}
			}
		};
		this.delayedUpgradeTask = new Runnable() {
			public void run() {
				try {
					StreamUtils.closeQuietly(FirmwareUpgrader.this.inputStream);
					FirmwareUpgrader.this.inputStream = null;
					FirmwareUpgrader.this.inputStream = new FileInputStream(FirmwareUpgrader.this.filePath);

					byte[] data = new byte[20];

					FirmwareUpgrader.this.inputStream.read(data, 0, data.length);
					data = ByteUtils.reverse(data);

					FirmwareUpgrader.this.fileLength = ByteUtils.readLong(data, 0, 3);
					// 第一步 传输文件大小
					FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 0, (int) FirmwareUpgrader.this.fileLength);
					SystemClock.sleep(6000L);
					// Armed only after the size is sent. Each onProgress pushes it back, so it
					// fires after 18 seconds without reports.
					FirmwareUpgrader.this.timeoutHandler.sendEmptyMessageDelayed(0, 18000L);

					byte[] fileContents = new byte[128];

					// configure or a negative onProgress can drop the status to 0 during the
					// 6-second sleep, and then no data is sent.
					if (FirmwareUpgrader.upgradeStatus == 1) {
						long counter = 0L;
						int max = 0;
						while ((counter < FirmwareUpgrader.this.fileLength) && (FirmwareUpgrader.this.upgrading)) {
							if (FirmwareUpgrader.this.fileLength - counter > 128L) {
								max = FirmwareUpgrader.this.inputStream.read(fileContents, 0, 128);
								if (max < 0) {
									throw new IOException("Firmware file is shorter than its header length");
								}
								FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 1, fileContents);
							} else {
								max = FirmwareUpgrader.this.inputStream.read(fileContents, 0, (int) (FirmwareUpgrader.this.fileLength - counter));
								if (max < 0) {
									throw new IOException("Firmware file is shorter than its header length");
								}
								byte[] tmp = new byte[max];
								System.arraycopy(fileContents, 0, tmp, 0, tmp.length);

								FirmwareUpgrader.this.sender.notifyListener(FirmwareUpgrader.this.device, 1, tmp);
							}
							for (int i = 0; i < max; i++) {
								FirmwareUpgrader.this.checksum += (fileContents[i] & 0xFF);
							}
							counter += max;

							SystemClock.sleep(20L);
						}
					}
				} catch (IOException e) {
					FirmwareUpgrader.this.upgrading = false;
					e.printStackTrace();
					StreamUtils.closeQuietly(FirmwareUpgrader.this.inputStream);
					if (FirmwareUpgrader.this.listener != null) {
						FirmwareUpgrader.this.listener.onUpgrade(UpgradeState.FAIL);
					}
					if (FirmwareUpgrader.this.busyCallback != null) {
						FirmwareUpgrader.this.busyCallback.onBusyChanged(false);
					}
				} finally {
					// With the image sent the upgrade waits for the device, so upgrading stays set
					// while upgradeStatus is 1 and the timeout can still report and retry.
					if (FirmwareUpgrader.upgradeStatus != 1) {
						FirmwareUpgrader.this.upgrading = false;
					}
					StreamUtils.closeQuietly(FirmwareUpgrader.this.inputStream);
				}
			}
		};
	}

	/**
	 * Reports NO_FILE for a null or empty path, or for a path that names no existing file.
	 */
	private boolean checkFileExists() {
		boolean exists = true;
		if ((this.filePath == null) || ("".equals(this.filePath))) {
			exists = false;
		} else {
			this.firmwareFile = new File(this.filePath);
			if (!this.firmwareFile.exists()) {
				exists = false;
			}
		}
		if (!exists) {
			this.listener.onUpgrade(UpgradeState.NO_FILE);
		}
		return exists;
	}


	@Override
	public void onProgress(long progress) {
		// Non-negative values are progress measured against fileLength. Negative values become an
		// UpgradeState through valueOf.
		if (progress >= 0L) {
			this.timeoutHandler.removeMessages(0);
			this.lastActivityTime = System.currentTimeMillis();
			this.timeoutHandler.sendEmptyMessageDelayed(0, 18000L);
			// Completion sends the checksum as type 2, cancels the timeout and ends the busy
			// state.
			if ((upgradeStatus == 1) && (progress == this.fileLength)) {
				this.sender.notifyListener(this.device, 2, this.checksum);
				// Only firmware older than 0.4.32, per SWUtils.checkVersion, gets SUCCESS here and
				// has upgradeStatus reset. For newer firmware, or when device info is missing, the
				// status stays 1.
				if ((this.device.getDeviceInfo() != null) && (SWUtils.checkVersion(this.device.getDeviceInfo().getFirmwareVersion(), "0.4.32") < 0)) {
					upgradeStatus = 0;
					this.listener.onUpgrade(UpgradeState.SUCCESS);
				}
				this.timeoutHandler.removeMessages(0);
				if (this.busyCallback != null) {
					this.busyCallback.onBusyChanged(false);
				}
			}
			// Forwarding is skipped once the pre-0.4.32 branch has reset the status.
			if ((this.listener != null) && (upgradeStatus == 1)) {
				this.listener.onReceive(progress, this.fileLength);
			}
		} else {
			// Detaches this object as the connection's DFU listener before stopping.
			if (this.connection != null) {
				this.connection.setDfuListener(null);
			}
			stopUpgrade();
			UpgradeState state = UpgradeState.valueOf((int) progress);

			upgradeStatus = 0;
			this.listener.onUpgrade(state);
		}
	}

	/**
	 * Also resets the static upgradeStatus, which affects every instance.
	 */
	public void configure(SwissDevice sender, CommandDispatcher connection, String filePath, OnUpgradeListener listener, IDevice device) {
		this.sender = sender;
		this.filePath = filePath;
		this.listener = listener;
		this.device = device;
		this.connection = connection;
		upgradeStatus = 0;
	}

	public void startUpgrade() {
		this.checksum = 0;
		this.retryCount = 0;


		// If either the sender or the listener is missing, nothing starts and nothing is reported.
		if (!MathUtils.areNotNull(this.sender, this.listener))
			return;

		if (checkFileExists()) {
			this.upgrading = true;
			upgradeStatus = 1;
			if (this.busyCallback != null) {
				this.busyCallback.onBusyChanged(true);
			}
			// The delayed path depends on the connection's progress reports, so it registers this
			// object. The retry path streams on its own and clears the registration.
			if (this.useDelayedStart) {
				if (this.connection != null) {
					this.connection.setDfuListener(this);
				}

				TaskScheduler.getInstance().execute(this.delayedUpgradeTask);

			} else {
				if (this.connection != null) {
					this.connection.setDfuListener(null);
				}


				TaskScheduler.getInstance().execute(this.upgradeTask);
			}
		}
	}

	/**
	 * Leaves upgradeStatus and any pending timeout message unchanged; that timeout then finds
	 * upgrading false and does nothing.
	 */
	public void stopUpgrade() {
		this.upgrading = false;
		if (this.busyCallback != null)
			this.busyCallback.onBusyChanged(false);
	}

	public static abstract interface UpgradeBusyCallback {
		public abstract void onBusyChanged(boolean busy);
	}
}
