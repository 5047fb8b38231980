/*
 * Runnable that drives an audio-linked card reader through fields shared with the controller. run
 * first performs device detection. When detection succeeds it switches readMode to body mode, so
 * the same pass goes on to read a card. Both paths raise the stream volume, power the driver on
 * and exchange commands. They then power off, restore the saved volume and report outcomes through
 * postEvent. Flags such as devicePowered, checkingDevice, recording, interrupted and timedOut live
 * on the controller, so releaseDevice on another thread can watch them and call giveUp on the
 * driver.
 */
package com.fenvetix.cswiper2;

import android.media.AudioManager;

import cn.com.fmsh.FM_Exception;
import cn.com.fmsh.cube.base.CubeDriverFactory;
import cn.com.fmsh.cube.base.DeviceControl;
import cn.com.fmsh.util.FM_Bytes;

import java.security.SecureRandom;
import java.util.Random;

public class CSwiperController$CReadCard implements Runnable {
	/**
	 * Stream volume read once at construction; restored on power-off and after a failed power-on.
	 */
	private int savedVolume;
	/**
	 * Stream maximum; the level used while powered is this minus controller.volumeOffset, e.g. 15
	 * - 2 = 13.
	 */
	private int maxVolume;
	protected DeviceControl device;
	AudioManager audioManager;
	final CSwiperController controller;
	public CSwiperController$CReadCard(CSwiperController controller) {
		this.controller = controller;
		savedVolume = 0;
		maxVolume = 0;
		device = null;
		audioManager = null;
		audioManager = (AudioManager) controller.context.getSystemService("audio");
		
		maxVolume = audioManager.getStreamMaxVolume(controller.audioStreamType);
		savedVolume = audioManager.getStreamVolume(controller.audioStreamType);
				
		device = CubeDriverFactory.a().b();
	}
	
	@Override
	public void run() {
		if (controller.readMode == CSwiperController.MODE_READ_HEADER) {
			checkDevice();
		}
		// A separate check rather than else: a successful checkDevice sets readMode to body mode,
		// so the same run continues into readCard.
		if (controller.readMode == CSwiperController.MODE_READ_BODY) {
			readCard();
		}
	}
	
	/**
	 * Returns -1 without touching the device when there is no driver or it is already powered. The
	 * powered flag is set only when powerOn returns 0 or more; otherwise the volume is restored here.
	 */
	private int powerOnDevice() {
		int ret = -1;
		if (device != null && controller.devicePowered == false) {
			//设置最大音量噪音阀值
			if(audioManager != null){
				audioManager.setStreamMute(controller.audioStreamType, false);
				audioManager.setStreamVolume(controller.audioStreamType, maxVolume - controller.volumeOffset, 0);
			}
			ret = device.powerOn(controller.recordSampleRate, controller.symbolRate, 
				controller.encodeMode, controller.decodeMode, 
				controller.audioStreamType, controller.context, 
				controller.driverOption, controller.driverFlags);
			
			if(audioManager != null){
				audioManager.setStreamVolume(controller.audioStreamType, maxVolume - controller.volumeOffset, 0);
			}
			
			if(ret >= 0){
				controller.devicePowered = true;
			} else if(audioManager != null){
				audioManager.setStreamVolume(controller.audioStreamType, savedVolume, 0);
			}
		}
		return ret;
	}
	
	/**
	 * Does nothing unless the driver exists and is marked powered, so a second call, or a call
	 * after a failed power-on, has no effect.
	 */
	private void powerOffDevice() throws FM_Exception {
		if (device != null && controller.devicePowered == true) {
			if(audioManager != null){
				audioManager.setStreamVolume(controller.audioStreamType, savedVolume, 0);
			}
			
			device.powerOff(false);
			controller.devicePowered = false;
		}
	}
	
	/**
	 *  取消刷卡
	 * @throws FM_Exception
	 */
	private void sendCancelCommand() throws FM_Exception {
		// Sent only while the driver exists, the headset is reported plugged and the device is
		// still powered, so it must run before powerOffDevice.
		boolean plugged = controller.isHeadsetPlugged();
		if (device != null && plugged && controller.devicePowered) {
			final byte[] cmdCancel = new byte[4];
			cmdCancel[0]= (byte) 0xE1;
			cmdCancel[1]= 0x03;
			cmdCancel[2]= 0x02;  
			
			device.sendCommand(cmdCancel, 3000);
		}
	}
	
	/**
	 * 尽量释放对Device的使用
	 */
	public final void releaseDevice() {
		// An FM_Exception from giveUp ends the attempt and is ignored.
		try{
			int tries = 0;
			if (device != null) {
				// While a detection or read is in progress, calls giveUp and sleeps 10 ms; tries
				// reaches 5 after the fifth call, so at most five calls and about 50 ms are spent
				// even if the flags never clear.
				while (true) {
					if (controller.checkingDevice || controller.recording) {
						this.device.giveUp();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tries++;
						if (tries > 4) {
							break;
						}
					} else {
						break;
					}
				}
			}
		}
		catch (FM_Exception e) {
			
		}
	}
	
	public final void checkDevice() {
		boolean devRet = true;
		byte[] result = null;
		// The finally block runs even on the early return below, so it always powers off, clears
		// checkingDevice and interrupted, and stamps lastCallTimeMillis.
		controller.checkingDevice = true;
		try {
			// A failed power-on reports the start error and returns; devRet false makes the
			// finally block post EVENT_NoDeviceDetected.
			if (powerOnDevice() < 0) {
				controller.errorCode = CSwiperController.STATUS_ERROR_START;
				controller.reportError("ERROR_FAIL_TO_START");
				devRet = false;
				return;
			}
			
			//-----------------旧版设备检测
			{
				byte[] cmdGetKey = new byte[3];
				cmdGetKey[0]= (byte) 0xE1;
				cmdGetKey[1]= 0x06;
				cmdGetKey[2]= 0x02;    
				 
				result = device.sendCommand(cmdGetKey, 3000);
				// A null reply, or one of exactly two bytes, counts as no device.
				if(result == null || result.length == 2 ){
					devRet = false;
				}
				else{
					if(FM_Bytes.b(result)){
						if(result.length >= 8){
							// The serial is the first 16 characters of the FM_Bytes.a form of a
							// reply of at least 8 bytes; it is accepted only when its first four
							// characters are exactly CBC3 or cbc3.
							controller.deviceSerial = FM_Bytes.a(result).substring(0, 16);
							if (controller.deviceSerial.substring(0, 4).equals("CBC3") || controller.deviceSerial.substring(0, 4).equals("cbc3")) {
								devRet = true;
							}
							else {
								//-----------------新版设备检测
								byte[] cmdGetKey2 = new byte[3];
								
								cmdGetKey2[0]= (byte) 0xE1;
								cmdGetKey2[1]= 0x06;
								cmdGetKey2[2]= 0x03;
								// Otherwise a second command is sent with its reply ignored, and
								// the original query is repeated once under the same checks; no
								// further retries follow.
								device.sendCommand(cmdGetKey2, 3000);
								
								byte[] cmdGetKeyAgain = new byte[3];
								cmdGetKeyAgain[0]= (byte) 0xE1;
								cmdGetKeyAgain[1]= 0x06;
								cmdGetKeyAgain[2]= 0x02;    
								 
								result = device.sendCommand(cmdGetKeyAgain, 3000);
								if(result == null || result.length == 2 ){
									devRet = false;
								}
								else{
									if(FM_Bytes.b(result)){
										if(result.length >= 8){
											controller.deviceSerial = FM_Bytes.a(result).substring(0, 16);
											if (controller.deviceSerial.substring(0, 4).equals("CBC3") || controller.deviceSerial.substring(0, 4).equals("cbc3")) {
												devRet = true;
											}
											else
												devRet = false;
										}
										else{
											devRet = false;
										}
									}
									else{
										devRet = false;
									}
								}
							}
						}
						else{
							devRet = false;
						}
					}
					else{
						devRet = false;
					}
				}
			}
		} catch (FM_Exception e) {
			// Driver errors end detection as not found; the return still lets the finally block
			// power off and post the event.
			devRet = false;
			e.printStackTrace();
			return;
		} catch (Throwable e) {
			devRet = false;
			// Other throwables propagate after devRet is cleared, so the finally block still
			// reports no device.
			throw e;
		}
		finally {
			try {
				powerOffDevice();
			} catch (FM_Exception e) {
				e.printStackTrace();
			}
			controller.checkingDevice = false;
			controller.interrupted = false;
			// Failure clears the serial and posts EVENT_NoDeviceDetected; success switches
			// readMode so the read follows.
			if (devRet == false) {
				controller.deviceSerial = "";
				controller.postEvent(ControllerEvent.EVENT_NoDeviceDetected);
			} else
				controller.readMode = CSwiperController.MODE_READ_BODY;
			CSwiperController.lastCallTimeMillis = System.currentTimeMillis();
		}
	}
	
	@SuppressWarnings("null")
	public final void readCard() {
		
		boolean devRet = true;
		byte[] result = null;
		
		// Set for releaseDevice to observe; both the early interrupt path and the finally block
		// call clearRecording.
		controller.recording = true;
		controller.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
		controller.postEvent(ControllerEvent.EVENT_WaitingForDevice);
		
		// An interrupt raised before the read returns ahead of the try block, so there is no
		// power-on and no finally block; only EVENT_Interrupted is posted.
		if(controller.interrupted)	{
			controller.interrupted = false;
			controller.clearRecording();
			controller.state = CSwiperControllerState.STATE_IDLE;
			controller.postEvent(ControllerEvent.EVENT_Interrupted);
			return;
		}
		
		try {
			
			if (powerOnDevice() < 0) {
				controller.errorCode = CSwiperController.STATUS_ERROR_START;
				controller.reportError("ERROR_FAIL_TO_START");
				devRet = false;
			}
			else{

				// An interrupt after power-on skips the exchange; the finally block then posts
				// EVENT_Interrupted but sends no cancel, since swipeStarted is still false.
				if (controller.interrupted) {
					devRet = false;
				}
				else{
					String randomFactor = "";
					Random random = new SecureRandom();
					
					// Builds a 16-character factor in which each character is a digit 0-9 or a
					// letter A-F, e.g. 3F0A91C...; it is stored on the controller and appended to
					// the start command.
					do{
                    	
                    	boolean digit = (random.nextInt() % 2 == 1);
                    	
                    	char c;
                    	
                    	if (digit) {
                    		
                    		c = (char)('0' + Math.abs(random.nextInt()) % 10);
                    		
                    	}else{
                    		c = (char)('A' + Math.abs(random.nextInt()) % 6);
                    		
                    	}
                    	
                    	randomFactor += c;
                    		
                    }while(randomFactor.length()< 16);
                	
                	controller.randomFactor = randomFactor;
                			
					byte[] startCommand = new byte[] { (byte) 0xE1, 0x02, controller.syncByte,
							0x03, 0x09, controller.channelCount };
					
					startCommand = FM_Bytes.a(startCommand,
							FM_Bytes.a(controller.randomFactor));
					
					byte[] reply = null;
					
					if (controller.interrupted == false) {
						// A negative error from the start exchange is treated as an interruption,
						// so the finally block posts EVENT_Interrupted rather than
						// EVENT_DecodeError.
						device.sendThenRecv(startCommand, 0, 0);
						int errorCode = device.getLastError();
						if (errorCode < 0) {
							controller.interrupted = true;
						}
						else{
							
							// Only error code 0 starts the swipe wait; a positive code skips it
							// and leaves reply null for the checks below.
							if (errorCode == 0) {
								controller.swipeStarted = true;
								CSwiperController.lastCallTimeMillis = System.currentTimeMillis();
								controller.startTickCounter();
								controller.postEvent(
										ControllerEvent.EVENT_WaitingForCardSwipe);
								

								// Waits up to timeoutMillis for the swipe reply while the tick
								// counter runs.
								reply = device.sendThenRecv(null,
										1, controller.timeoutMillis);
							}
							errorCode = device.getLastError();
							if (errorCode < 0) {
								controller.stopTickCounter();
								devRet = false;
							} else {
								// A clean return after tickCount passes 58 is reported as a
								// timeout; timedOut then suppresses the decode events and triggers
								// the cancel command.
								if (errorCode == 0
										&& controller.tickCount > 58) {
									controller.postEvent(
											ControllerEvent.EVENT_Timeout);
									controller.timedOut = true;
									controller.stopTickCounter();
									devRet = false;
								}	
								else{
									controller.stopTickCounter();
									if (FM_Bytes.b(reply)) {
										// A two-byte reply counts as failure; a longer one is
										// passed to FM_Bytes.a with its length minus 2.
										if (reply.length == 2) {
											devRet = false;
										} else {
											controller.postEvent(
													ControllerEvent.EVENT_CardSwipeDetected);
											
											result = FM_Bytes.a(reply, reply.length - 2);
										}
									}
									else{
										devRet = false;
									}
								}
							}
						}
					}
				}
			}
			// result stays null on every failure path above, which forces devRet false here.
			if (result == null) {
				devRet = false;
			} else {
				String hex = CSwiperController.bytesToHex(result);
				controller.postEvent(
						ControllerEvent.EVENT_DecodingStart);
				
				// Needs at least 18 hex characters: the rest becomes decodedData and bytes 7 and 8
				// give the track lengths. Example: hex starting 123456ABCD2512 gives pan
				// 123456******ABCD and expiry 25/12.
				if (hex.length() >= 18) {
					controller.decodedData = hex.substring(18);
					
					controller.track1Length = result[7];
					controller.track2Length = result[8];
					controller.parseTrackData();
					controller.cardType = "99";
					
					controller.pan = new StringBuffer("")
							.append(hex.substring(0, 6)).append("******")
							.append(hex.substring(6, 10)).toString();
					
					controller.expiryDate = new StringBuffer("")
							.append(hex.substring(10, 12) + "/")
							.append(hex.substring(12, 14)).toString();
				} else {
					devRet = false;
				}
			}
		} catch (Exception e) {
			// Any exception marks failure and returns; the finally block still runs and posts
			// EVENT_DecodeError unless the read timed out or was interrupted.
			devRet = false;
			e.printStackTrace();
			return;
		} catch (Throwable e) {
			devRet = false;
			throw e;
		} finally {
			try {
				// The cancel is sent on a timeout, or on an interruption after the swipe wait
				// began. It goes ahead of powerOffDevice because sendCancelCommand requires
				// devicePowered.
				if (controller.timedOut || (controller.interrupted && controller.swipeStarted)) {
					sendCancelCommand();
				}
				powerOffDevice();
				controller.clearRecording();
				controller.state = CSwiperControllerState.STATE_IDLE;
				// Decode events are posted only when the read neither timed out nor was
				// interrupted; a timeout adds nothing here because EVENT_Timeout was already
				// posted.
				if (controller.timedOut == false
						&& controller.interrupted == false) {
					if (devRet == false) {
						controller.postEvent(
								ControllerEvent.EVENT_DecodeError);
					} else {
						controller.postEvent(
								ControllerEvent.EVENT_DecodeCompleted);
					}
				}
				if (controller.interrupted == true) {
					controller.postEvent(
							ControllerEvent.EVENT_Interrupted);
				}
				// Reset here so a later read does not inherit a timeout, an interrupt or a started
				// swipe.
				controller.timedOut = false;
				controller.interrupted = false;
				controller.swipeStarted = false;
			} catch (FM_Exception e) {
				e.printStackTrace();
			}
		}
					
	}
}
