/*
 * Drives a card reader attached through the headset jack by playing commands as audio through a
 * play thread and decoding replies from recorded audio in a decode thread. A single worker thread,
 * CSwiperTask, sleeps until setCommand wakes it, then runs either the ID exchange or the
 * card-swipe exchange. Progress and results go through postMessage to a Handler, which updates
 * state and calls the listener. A broadcast receiver reacts to headset plug changes by raising or
 * restoring music volume and cancelling pending work. readKsn instead runs the ID exchange on the
 * calling thread and blocks until it ends.
 */
package com.fenvetix.cswiper5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cswiper5.setting.CSetting;
import com.fenvetix.cswiper5.setting.CSettingFactory;
import com.fenvetix.cswiper5.thread.DecodeThread;
import com.fenvetix.cswiper5.thread.PlayThread;
import com.fenvetix.cswiper5.util.LogFile;

import java.util.Date;

public class CSwiperController {
	/**
	 * Passed as the message object with error codes 5, 12 and 13, and reach the listener through
	 * onError.
	 */
	public static final String timeoutMessage = "Communication is timeout!";
	public static final String wrongMessage = "Communication is wrong!";
	public static final String busyMessage = "Communication is busy,the controller's state is not STATE_IDLE!";
	public static final String unpluggedMessage = "Device is plugged out!";
	public static final String focusFailMessage = "Request audio' focus fail.";

	public Context context;
	CSwiperStateChangedListener stateListener;
	DecodeResult decodeResult;
	/**
	 * Written only by the handler, so it changes on the handler's thread; several public methods
	 * refuse to start work unless it is STATE_IDLE.
	 */
	public CSwiperControllerState state; // 初始化CSwiperControllerState为STATE_IDLE
	/**
	 * When false, a plug-in event raises the volume directly instead of telling the listener.
	 */
	public boolean notifyEnabled;
	/**
	 * null means no value has been read since the last plug change; the empty string marks a
	 * failed read and is returned as is until a plug event clears it.
	 */
	String ksn; // 返回的ID
	public CSwiperTask task; // 转换线程

	private Handler handler; // 用来处理消息的Handler
	private CSetting setting; // 配置

	IInstruct instruct;
	public HeadsetPlugReceiver headsetReceiver; // 声明耳机插入广播接收
	public AudioManager audioManager;
	@SuppressWarnings("unused")
	private Object lock;

	private int savedVolume;
	@SuppressWarnings("unused")
	private int pendingCount;
	@SuppressWarnings("unused")
	private int sdkVersion;

	/**
	 * 构造函数，用来初始化CSwiper的各个参数
	 */
	public CSwiperController(Context context, CSwiperStateChangedListener stateListener) {
		this.context = null; // 上下文
		this.stateListener = null;
		decodeResult = DecodeResult.DECODE_RESULT_MAX;
		state = CSwiperControllerState.STATE_IDLE; // 设置当前的controller的状态为STATE_IDLE
		notifyEnabled = false;
		ksn = null;
		task = null;
		headsetReceiver = null; // 声明耳机插入广播接受
		handler = null;
		instruct = null;
		setting = null;
		audioManager = null;
		lock = null;

		savedVolume = 0;
		pendingCount = 0;
		sdkVersion = Build.VERSION.SDK_INT;

		LogFile.write("CSwiperController", "初始化CSwiperController.....");
		if (context == null || stateListener == null) {
			throw new NullPointerException("the paramers are wrong!");
		}
		this.context = context;
		this.stateListener = stateListener;

		this.setting = CSettingFactory.getDefaultSetting(); // 获取默认配置
		this.task = new CSwiperTask(this, setting); // 配置转换线程

		this.task.start(); // 执行转换线程
		// The no-argument Handler constructor binds to the looper of the thread running this
		// constructor, so every listener callback runs on that thread.
		this.handler = new TaskHandler(this);
		this.instruct = this.setting.getInstruct(); // 获得指令解析器
		this.state = CSwiperControllerState.STATE_IDLE; // 设置控制器状态为空闲

		this.headsetReceiver = registerHeadsetReceiver(this.context, this);
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE); // 声明audioMnager为音频输入输出设备
		// Read once here; restoreVolume always returns the music stream to this level, not to
		// whatever it was just before setMaxVolume.
		this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取音乐音量

		LogFile.write("CSwiperController", "初始化CSwiperController成功");
	}

	/** 注册耳机插入广播接收器 */
	private static HeadsetPlugReceiver registerHeadsetReceiver(Context context, CSwiperController swiperController) {
		HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(swiperController);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		// Maximum priority lets this receiver see the ordered media-button broadcast early enough
		// for abortBroadcast to hide it from other receivers.
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(headsetReceiver, filter);

		return headsetReceiver;
	}

	public static void unregisterHeadsetReceiver(Context context, HeadsetPlugReceiver headsetReceiver) {
		context.unregisterReceiver(headsetReceiver);
	}

	/**
	 * 通过Handler发送消息
	 */
	public final void postMessage(int what, Object signal) { // 发送消息
		Message msg = new Message();
		msg.what = what;
		msg.obj = signal;
		this.handler.sendMessage(msg);
	}

	public static class TaskHandler extends Handler {
		final CSwiperController controller;

		public TaskHandler(CSwiperController controller) {
			this.controller = controller;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes posted by the worker: 0 waiting, 1 no device, 2 swipe seen, 3 swipe finished,
			// 4 decoding, 5/12/13 errors -1/-2/-3, 6 interrupted, 7 timeout, 8 decoded, 9 decode
			// error, 10 set state, 11 store ksn. Unknown codes are ignored.
			switch (msg.what) {
			case 0:
				this.controller.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
				this.controller.stateListener.onWaitingForDevice();
				break;

			case 1:
				this.controller.stateListener.onNoDeviceDetected();
				break;

			case 2:
				this.controller.state = CSwiperControllerState.STATE_RECORDING;
				this.controller.stateListener.onCardSwipeDetected();
				break;

			case 3:
				this.controller.stateListener.onSwipeFinished();
				break;

			case 4:
				this.controller.state = CSwiperControllerState.STATE_DECODING;
				this.controller.stateListener.onDecodingStart();
				break;

			case 5:
				this.controller.state = CSwiperControllerState.STATE_IDLE;
				this.controller.stateListener.onError(-1, (String) msg.obj);
				break;

			case 6:
				// Runs while state is still non-idle, so the task's card flag is cleared and the
				// worker is interrupted before state drops to idle.
				this.controller.stopCardOperation();
				this.controller.state = CSwiperControllerState.STATE_IDLE;
				this.controller.stateListener.onInterrupted();
				break;

			case 7:
				this.controller.state = CSwiperControllerState.STATE_IDLE;
				this.controller.stateListener.onTimeout();
				break;

			case 8:
				this.controller.state = CSwiperControllerState.STATE_IDLE;
				this.controller.stateListener.onDecodeCompleted(controller.instruct.getFormatId(), controller.instruct.getKsn(),
						controller.instruct.getEncryptedTracks(), controller.instruct.getTrack1Length(), controller.instruct.getTrack2Length(),
						controller.instruct.getTrack3Length(), controller.instruct.getRandomNumber(), controller.instruct.getMaskedPan(),
						controller.instruct.getExpiryDate(), controller.instruct.getCardHolderName());
				// Cached so that a later readKsn returns it without sending the ID command again.
				this.controller.ksn = controller.instruct.getKsn();
				break;

			case 9:
				this.controller.state = CSwiperControllerState.STATE_IDLE;
				this.controller.stateListener.onDecodeError((DecodeResult) msg.obj);
				break;

			case 10:
				this.controller.state = (CSwiperControllerState) msg.obj;
				break;

			case 11:
				this.controller.ksn = this.controller.instruct.getKsn();
				break;

			case 12:
				this.controller.stateListener.onError(-2, (String) msg.obj);
				break;

			case 13:
				this.controller.stateListener.onError(-3, (String) msg.obj);
				break;
			}
		}
	}

	public static class HeadsetPlugReceiver extends BroadcastReceiver {
		final CSwiperController controller;

		public HeadsetPlugReceiver(CSwiperController controller) {
			this.controller = controller;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.HEADSET_PLUG")) { // 插入或拔出音频线时
				// Broadcasts lacking any of the three extras are ignored entirely.
				if (intent.hasExtra("state") && intent.hasExtra("name") && intent.hasExtra("microphone")) {
					// Any plug change drops the cached value, including the empty string left by a
					// failed read, so the next readKsn queries the device again.
					this.controller.ksn = null;
					// A state of 1 means plugged; with notifyEnabled set, the listener is told and
					// volume is left alone here.
					if (intent.getIntExtra("state", 0) == 1) {
						if (this.controller.notifyEnabled) {
							this.controller.stateListener.onDevicePlugged();
						} else {
							this.controller.setMaxVolume();
						}
					} else {
						if (this.controller.notifyEnabled){
							this.controller.stateListener.onDeviceUnplugged();
						}

						// On unplug the saved volume is restored, the play thread is told, and
						// both pending flags are cleared with the worker interrupted.
						this.controller.restoreVolume();
						if (this.controller.task.playThread != null)
							this.controller.task.playThread.onVolumeRestored();

						if (this.controller.task != null)
							this.controller.task.stopAllRun();
					}
				}
			} else if (action.equals("android.intent.action.MEDIA_BUTTON")) { // 拦截媒体按键广播
				this.abortBroadcast();
			}
		}
	}

	public static class CSwiperTask extends Thread {
		final CSwiperController controller;
		public boolean stopped;
		/**
		 * Set by setCommand and cleared only by the stop methods; each exchange loop keeps
		 * resending while its flag holds.
		 */
		boolean idPending;
		boolean cardPending;
		public IInstruct.CMD command; // 待执行的指令
		public DecodeThread decodeThread;
		public PlayThread playThread;
		/**
		 * maxRetries allows three repeats after the first send; maxErrors ends a swipe on the
		 * second non-data reply; the timeouts are in milliseconds.
		 */
		private final int maxRetries;
		private final int maxErrors;
		private final long commTimeout;
		private final long cardTimeout;
		private CSetting setting; // 配置

		public CSwiperTask(CSwiperController controller, CSetting setting) {
			this.stopped = false;
			this.idPending = false;
			this.cardPending = false;
			this.command = IInstruct.CMD.CMD_MAX;
			this.decodeThread = null;
			this.playThread = null;
			this.setting = null;
			this.controller = controller;
			this.maxRetries = 3;
			this.maxErrors = 2;
			this.commTimeout = 3000L;
			this.cardTimeout = 30000L;
			this.setting = setting;
			this.playThread = this.setting.getPlayThread();
			this.decodeThread = new DecodeThread(this.setting);
		}

		/**
		 * Resends the read command every commTimeout until the device answers. A card reply starts
		 * a 30 s wait for the swipe data, while a direct data reply is handled at once. Each path
		 * ends by posting exactly one final code: 6, 7, 8 or 9.
		 */
		private void readCard() {
			int errorsLeft = this.maxErrors; // 错误上限
			byte[] readCommand; // 读卡指令
			IInstruct.CMD cmd;
			this.controller.postMessage(0, null); // 等待接收数据
			readCommand = this.controller.instruct.buildCommand(IInstruct.CMD.CMD_TO_CARD);
			this.reset(); // decodeThread重置
			while (!this.stopped && this.cardPending) {
				byte[] data = null;
				this.playThread.play(readCommand);
				data = this.decodeThread.readData(this.commTimeout); // 等待3s
				// A null reply while still pending is not treated as the end; it is parsed, and
				// the loop resends the command.
				if (data == null && (this.stopped || !this.cardPending)) {
					this.controller.postMessage(6, null);
					return;
				}
				cmd = this.controller.instruct.parseResponse(data);
				if (IInstruct.CMD.CMD_FROM_CARD == cmd) { // 检测读卡指令
					this.controller.postMessage(2, null);
					cmd = IInstruct.CMD.CMD_MAX; // 状态初始化
					long timeOutMS = cardTimeout;
					// Starts the 30 s budget that the inner loop shrinks after each reply that
					// does not end the wait.
					Date lastDate = new Date();

					while (true) {
						byte[] reply = this.decodeThread.readData(timeOutMS);
						if (reply == null) {
							if (this.stopped || !this.cardPending)
								this.controller.postMessage(6, null);
							else {
								this.controller.postMessage(7, null);
							}
							return;
						}
						cmd = this.controller.instruct.parseResponse(reply);
						// Further card, abnormal or ID replies do not count as errors; they only
						// use up part of the remaining wait.
						if (IInstruct.CMD.CMD_FROM_CARD != cmd &&
								IInstruct.CMD.CMD_FROM_ABNORMAL != cmd && IInstruct.CMD.CMD_FROM_ID != cmd) {
							// 从卡发来了正常数据或者是超时
							if (IInstruct.CMD.CMD_FROM_TIMEOUT == cmd) {
								this.controller.postMessage(7, null);
								return;
							}
							// errorsLeft starts at 2 and is decremented only for replies that are not data.
							// The first unexpected reply drops it to 1 and the wait goes on; the
							// second drops it to 0 and ends the swipe with a decode error.
							if (IInstruct.CMD.CMD_FROM_DATA == cmd || --errorsLeft <= 0) { // 到达刷卡出错上限
								// Finished then decoding are always posted before the result, so
								// the listener sees both even when the result is an error.
								this.controller.postMessage(3, null);
								this.controller.postMessage(4, null);
								if (IInstruct.CMD.CMD_FROM_DATA == cmd) {
									byte[] dataAck = this.controller.instruct
											.buildCommand(IInstruct.CMD.CMD_TO_DATA);
									this.reset();
									this.playThread.play(dataAck);
									// A reply counts as a successful decode only when a masked PAN
									// was parsed; otherwise it is reported as a swipe failure.
									if (this.controller.instruct.getMaskedPan() != null) {
										this.controller.postMessage(8, null);
										return;
									}
									this.controller.decodeResult = DecodeResult.DECODE_SWIPE_FAIL;
								} else {
									IInstruct.ERROR dataError = this.controller.instruct
											.getLastError();
									// The parser's last error picks the result: check errors
									// become CRC errors, command and data errors become
									// communication errors, and anything else is unknown.
									switch (dataError) {
									case ERROR_CHECK:
										this.controller.decodeResult = DecodeResult.DECODE_CRC_ERROR;
										break;

									case ERROR_CMD:
										this.controller.decodeResult = DecodeResult.DECODE_COMM_ERROR;
										break;

									case ERROR_DATA:
										this.controller.decodeResult = DecodeResult.DECODE_COMM_ERROR;
										break;

									case ERROR_UNKNOW:
										this.controller.decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
										break;

									default:
										this.controller.decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
										break;
									}
								}
								this.controller.postMessage(9, this.controller.decodeResult);
								return;
							}
						}
						Date now = new Date();
						// Example: with 30000 ms left, a reply arriving 12000 ms later leaves
						// 18000. Once the budget is used up it is held at 1 ms, so each later read
						// still waits briefly rather than receiving zero or a negative value.
						timeOutMS -= now.getTime() - lastDate.getTime();
						if (timeOutMS <= 0)
							timeOutMS = 1L;
						lastDate = now;
					}
				}
				// Any reply other than card or data sends the read command again.
				if (IInstruct.CMD.CMD_FROM_DATA != cmd)
					continue;
				this.controller.postMessage(2, null);
				this.controller.postMessage(3, null);
				this.controller.postMessage(4, null);
				byte[] dataAck = this.controller.instruct
						.buildCommand(IInstruct.CMD.CMD_TO_DATA);
				this.reset();
				this.playThread.play(dataAck);
				if (this.controller.instruct.getMaskedPan() == null) {
					this.controller.decodeResult = DecodeResult.DECODE_SWIPE_FAIL;
					this.controller.postMessage(9, this.controller.decodeResult);
				} else {
					this.controller.postMessage(8, null);
				}
				return;
			}
			// Reached only when the loop ends because the task was stopped or the card flag was
			// cleared.
			this.controller.postMessage(6, null);

		}

		private void releaseThreads() { // 线程释放
			// Each field is set to null after release, so a second call does nothing.
			if (this.decodeThread != null) {
				this.decodeThread.release();
				this.decodeThread = null;
			}
			if (this.playThread != null) {
				this.playThread.release();
				this.playThread = null;
			}
		}

		/**
		 * Clears the buffered samples and resets each stage of the decode chain and the player, so
		 * an old reply cannot be read as the answer to the next command; every part is
		 * null-checked.
		 */
		public final void reset() {
			if (this.decodeThread != null) { // 线程重置
				if (this.decodeThread.sampleBuffer != null)
					this.decodeThread.sampleBuffer.clear();
				if (this.decodeThread.decoder != null)
					this.decodeThread.decoder.reset();
				if (this.decodeThread.audioSource != null)
					this.decodeThread.audioSource.reset();
				if (this.decodeThread.signalFilter != null)
					this.decodeThread.signalFilter.reset(this.decodeThread.filterConfig);
				LogFile.write("Reset()", "decodeThread.Reset");
			}
			if (this.playThread != null) {
				this.playThread.reset();
				LogFile.write("Reset()", "playThread.Reset");
			}
			LogFile.write("LogOfSwiper.txt", "重置成功.....");
		}

		/** 取ksn解析,失败时重试 */
		public final String getKsnWithBlock() {
			LogFile.write("GetKsnWithBlock()", "取KSN");

			if (null == this.controller.ksn) {
				byte[] taskData;
				int retriesLeft = this.maxRetries;
				this.decodeThread.resumeDecoding();
				this.playThread.resumePlayback();

				byte[] sendData = this.controller.instruct
						.buildCommand(IInstruct.CMD.CMD_TO_ID);

				for (int i = 0; i < sendData.length; i++) {
					LogFile.write("sendData:", Integer.toHexString(sendData[i]));
				}
				reset();
				while (true) {
					this.playThread.play(sendData);
					taskData = this.decodeThread.readData(this.commTimeout);
					if (taskData != null) {
						for (int i = 0; i < taskData.length; i++) {
							LogFile.write("taskData:",
									Integer.toHexString(taskData[i]));
						}
						IInstruct.CMD keyCmd = this.controller.instruct.parseResponse(taskData);
						LogFile.write("cmd:", keyCmd.toString());
						if (keyCmd == IInstruct.CMD.CMD_FROM_ID) {
							if (this.controller.instruct.getKsn() != null)
								this.controller.ksn = String.copyValueOf(this.controller.instruct.getKsn().toCharArray());
							else
								this.controller.ksn = null;
							break;
						}
						// The check comes before the decrement. With maxRetries 3, failures are
						// tolerated at retriesLeft 3, 2 and 1, and the fourth failure (retriesLeft 0)
						// gives up, so the command is sent four times.
						if (retriesLeft-- <= 0) {
							// Storing the empty string rather than null keeps later calls from
							// retrying until a plug event clears it.
							this.controller.ksn = "";
							this.controller.postMessage(13, wrongMessage);
							break;
						}
					} else {
						LogFile.write("taskData:", "taskData == null");
						if (retriesLeft-- <= 0) {
							this.controller.ksn = "";
							LogFile.write("taskData:", "通信超时");
							this.controller.postMessage(13, timeoutMessage);
							break;
						}
					}
					LogFile.write("m_ksn：", controller.ksn);
					// Checked after every attempt that did not succeed, so unplugging ends the
					// loop after at most one more reply wait.
					if (!this.controller.audioManager.isWiredHeadsetOn()) {
						this.controller.ksn = "";
						this.controller.postMessage(13, unpluggedMessage);
						break;
					}
				}
				this.decodeThread.pauseDecoding();
				this.playThread.pausePlayback();
				this.reset();
			}
			return this.controller.ksn;

		}

		/**
		 * The worker holds this monitor for its whole loop except while in wait(), so this call
		 * blocks until any running command finishes; notify then wakes the worker to read command.
		 */
		public final synchronized void setCommand(IInstruct.CMD cmd) {
			this.command = cmd;
			if (this.command == IInstruct.CMD.CMD_TO_CARD)
				this.cardPending = true;
			else if (this.command == IInstruct.CMD.CMD_TO_ID)
				this.idPending = true;
			this.notify();

		}

		/**
		 * Clearing both flags before the interrupt means a woken worker skips both command cases
		 * and returns to wait(), unless stopped is also set.
		 */
		public final void stopAllRun() {
			this.idPending = false;
			this.cardPending = false;
			this.interrupt();
			LogFile.write("StopAllRun()", "终止所有任务");
		}

		/**
		 * Clears only the card flag, so a pending ID exchange keeps running.
		 */
		public final void stopCardOperation() {
			if (this.controller.state != CSwiperControllerState.STATE_IDLE) {
				this.cardPending = false;
				this.interrupt();
			}
			LogFile.write("StopRunOfCard()", "仅终止Card操作");
		}

		/**
		 * Also starts the decode and play threads, which the run loop pauses and resumes around
		 * each command.
		 */
		public synchronized void start() {
			super.start();

			this.stopped = false;
			this.command = IInstruct.CMD.CMD_MAX;
			this.decodeThread.start();
			this.playThread.start();
		}

		public void run() {
			synchronized (this) {
				super.run();

				try {
					do {
						decodeThread.pauseDecoding(); // 暂停解码线程
						this.playThread.pausePlayback();
						this.reset();
						try {
							// An interrupt also ends the wait, and the loop then runs whatever
							// command is stored; the pending flags decide whether anything is
							// sent.
							this.wait();
						} catch (InterruptedException e) { // 捕获异常
						}

						this.decodeThread.resumeDecoding();
						this.playThread.resumePlayback();
						if (this.stopped)
							break;
						this.reset();
						this.playThread.preparePlayback();

						// A command that throws ends with an error (code 5), and the loop goes on to the next one.
						try {
							switch (this.command) {
							case CMD_TO_ID:
								if (this.idPending) {
									byte[] sendData = this.controller.instruct
											.buildCommand(IInstruct.CMD.CMD_TO_ID);
									int retriesLeft = this.maxRetries;
									this.reset();
									// Unlike getKsnWithBlock, success is reported with code 11, so
									// the handler copies the value on its own thread.
									while (!this.stopped && this.idPending) {
										this.playThread.play(sendData);
										byte[] keyData = this.decodeThread
												.readData(this.commTimeout);
										// A null reply with the task stopped or the ID flag
										// cleared ends the exchange without posting anything.
										if (keyData == null
												&& (this.stopped || !this.idPending))
											break;
										IInstruct.CMD keyCmd = this.controller.instruct
												.parseResponse(keyData);
										if (IInstruct.CMD.CMD_FROM_ID == keyCmd) {
											this.controller.postMessage(11, null);
											break;
										}
										if (retriesLeft-- <= 0) {
											if (keyData == null)
												this.controller
														.postMessage(13, timeoutMessage);
											else {
												this.controller
														.postMessage(13, wrongMessage);
											}
											break;
										} //if
									} //while
								} //if
								break;

							case CMD_TO_CARD:
								if (this.cardPending) {
									this.readCard();
									// The finish command is sent after every card exchange,
									// whatever the outcome, as long as the headset is still
									// detected.
									if (this.controller.audioManager
											.isWiredHeadsetOn()) {
										byte[] finishCommand = this.controller.instruct
												.buildCommand(IInstruct.CMD.CMD_TO_FINISH);
										this.reset();
										this.playThread.play(finishCommand);
									}
								}
								break;

							default:
								break;
							}
						} catch (RuntimeException ex) {
							this.controller.postMessage(5, ex.toString());
						}
					} while (!this.stopped);
				} catch (Exception ex) {
					// Both paths release the threads; the second call finds null fields and does
					// nothing.
					this.releaseThreads();
				} finally {
					this.releaseThreads();
				}

				return;
			}
		}
	}

	/** 设置音量最大 */
	final void setMaxVolume() {
		int maxVolume = this.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flags of 0 set the volume without showing any volume UI.
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
				0);
		if (this.task.playThread != null)
			this.task.playThread.onVolumeMax();
	}

	/** 恢复音量 */
	public final void restoreVolume() {
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				this.savedVolume, 0);
	}

	/**
	 * Ends the controller: ends the task loop, which releases the decode and play threads, and unregisters the
	 * headset receiver.
	 */
	public final void release() {
		// Setting stopped before the interrupt makes the woken worker leave its loop and release
		// both audio threads.
		this.task.stopped = true;
		this.task.stopAllRun();
		unregisterHeadsetReceiver(this.context, this.headsetReceiver);
	}

	/**
	 * 终止刷卡操作
	 */
	public final void stopCardOperation() {
		if (CSwiperControllerState.STATE_IDLE != this.state)
			this.task.stopCardOperation();
	}

	/**
	 * 判断接口插拔状态
	 * 
	 * @param notifyIfUnplugged 未插入时是否发送通知
	 * @return 耳机是否已插入
	 */
	public final boolean isHeadsetReady(boolean notifyIfUnplugged) {
		boolean retVal;
		// Refuses when busy instead of answering false, so callers can tell busy from unplugged.
		if (this.state != CSwiperControllerState.STATE_IDLE) {
			throw new IllegalStateException("The controller is busy now,the state is:"
					+ this.state.toString());
		}
		if (!this.audioManager.isWiredHeadsetOn()) {
			if (notifyIfUnplugged)
				this.postMessage(1, null);
			retVal = false;
		} else {
			// Readiness has a side effect: the music stream is raised to maximum before any
			// command is played.
			this.setMaxVolume();
			retVal = true;
		}
		return retVal;
	}

	/**
	 * 获得CSwiper key
	 * 
	 * @return 返回ksn
	 */
	public final String readKsn() {
		LogFile.write("getCSwiperKsn()", "获取ksn.....");

		// A busy controller is reported through code 13 with busyMessage, and the caller gets the
		// empty string instead of an exception.
		try {
			boolean headsetReady = this.isHeadsetReady(false);
			if (!headsetReady) {
				LogFile.write("getCSwiperKsn()", "返回空.....");
				return "";
			}
		} catch (IllegalStateException ex) {
			LogFile.write("getCSwiperKsn()", "返回空Illegal.....");
			this.postMessage(13, busyMessage);
			return "";
		}
		// Blocks the caller for up to four 3000 ms reply waits when there is no cached value.
		return this.task.getKsnWithBlock();
	}
}
