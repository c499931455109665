/*
 * Links the game engine to a Platform SDK layer. Engine calls arrive in invokeFunction, are
 * matched on the hash of the function name and answered through a Value out-parameter with device,
 * network or platform data. Actions posted through putAction are queued and run at the next
 * beforeFrameProcess, where handleAction applies config values, restart or exit. An inner worker
 * thread sends queued notify URLs one at a time, and lifecycle callbacks are forwarded to Platform
 * as named actions.
 */
package com.zenravio.s80;

import adapter.AdaApplication;
import adapter.AdaContext;
import adapter.AdaDownloader;
import adapter.AdaManager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import common.Md5;
import common.ObjectQueue;
import common.ValueList;

import engine.Config;
import engine.detail.Value;

import game.GameManager;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.UUID;

import platform.Actionable;
import platform.Platform;

public class Application extends AdaApplication implements Actionable {
	/**
	 * Both putAction and beforeFrameProcess lock on this queue, so adding and draining never
	 * overlap.
	 */
	private ObjectQueue actionQueue = new ObjectQueue();
	/**
	 * Set in getAdaManager; RestartGame and ExitGame actions use it, so those need getAdaManager
	 * to have run first.
	 */
	private GameManager gameHandler;
	/**
	 * Created in initMoudle; lifecycle methods check it for null, while invokeFunction and
	 * exitConfirm use it directly.
	 */
	private Platform platform;
	/**
	 * Static, so there is one code for the whole process; invokeFunction reads it back for the
	 * engine.
	 */
	public static int errorCode = 0;
	public Notifier notifier;

	/**
	 * Converts a list Value into an array of each element's string form; any other type yields
	 * null, which doAction then receives unchanged.
	 */
	private Object[] unpackArgs(Value pack) {
		Object[] args = null;
		if (pack.getType() == Value.TYPE_LIST) {
			ValueList list = pack.getList();
			args = new Object[list.size()];
			for (int i = 0; i < list.size(); i++) {
				args[i] = list.get(i).toString();
			}

		}
		return args;
	}

	/**
	 * Opposite of unpackArgs: every element must be a String, or the cast fails.
	 */
	private Value packArgs(Object[] args) {
		ValueList list = new ValueList();
		for (int i = 0; i < args.length; i++) {
			list.add(new Value((String) args[i]));
		}
		return new Value(list);
	}

	public int getNetworkType() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		} else {
			// Worked values: MOBILE gives 1+0=1, WIFI gives 0+2=2, and any other type name gives
			// 0, the same as having no connection.
			String type = info.getTypeName();
			return (type.equalsIgnoreCase("MOBILE") ? 1
					: 0) + (type.equalsIgnoreCase("WIFI") ? 2
					: 0);
		}

	}

	protected void setErrorState(int code, String message, boolean showExit,
			String interUrl) {
		errorCode = 2;
	}

	/**
	 * The first element names the action. For InitializeConfig the rest must come in triples of
	 * name, type and value, e.g. InitializeConfig, Quality, Number, 2 sets int Quality to 2; a
	 * type other than the three listed is skipped.
	 */
	public void handleAction(Object[] action) {
		String type = (String) action[0];
		if (type.equals("InitializeConfig")) {
			for (int i = 1; i < action.length; i += 3) {
				String name = (String) action[i];
				String t = (String) action[i + 1];
				String v = (String) action[i + 2];
				if (t.equals("Boolean")) {
					Config.setBoolean(name, Boolean.parseBoolean(v));
				} else if (t.equals("Number")) {
					Config.setInt(name, Integer.parseInt(v));
				} else if (t.equals("String")) {
					Config.setString(name, v);
				}
			}
		} else if (type.equals("RestartGame")) {
			gameHandler.restart();
		} else if (type.equals("ExitGame")) {
			gameHandler.exit();
		}
	}

	public String getUniqueId() {
		// Serial plus device id forms the key that ties a stored id to this device.
		String deviceKey = Build.SERIAL + getDeviceId2();
		String result = "";
		try {
			// With no record yet, a random id is stored along with the MD5 of id plus device key,
			// so a later run can tell whether the record belongs to this device.
			if (!extend.Record.open("uniqueid")) {
				result = UUID.randomUUID().toString();
				extend.Record.put("md5", new Value(Md5.digest(result + deviceKey)));
				extend.Record.put("uid", new Value(result));
				extend.Record.save();
			} else {
				extend.Record.load();
				String md5 = extend.Record.get("md5").getString();
				result = extend.Record.get("uid").getString();
				// stored id no longer matches this device: drop it and make a new one
				if (!Md5.digest(result + deviceKey).equals(md5)) {
					extend.Record.delete();
					// Calls itself after deleting the record so that a fresh id is built.
					result = getUniqueId();
				}
			}
		} catch (Exception e) {
			// Any failure in the record store gives an empty id rather than an exception.
			result = "";
		}
		return result;
	}

	/**
	 * Runs the queued actions in arrival order while holding the lock, so a putAction call from
	 * another thread waits until the drain ends.
	 */
	public void beforeFrameProcess() {
		synchronized (actionQueue) {
			while (actionQueue.size() > 0) {
				handleAction((Object[]) actionQueue.removeFirst());
			}
		}
	}

	public void putAction(Object[] action) {
		synchronized (actionQueue) {
			actionQueue.addLast(action);
		}
	}

	public String getDeviceId2() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			// A missing id, or one shorter than 15 characters, counts as unavailable and falls
			// through to the fixed fallback.
			if (deviceId == null || deviceId.length() < 15) {
				throw new RuntimeException();
			}
			return deviceId;
		} catch (Exception ex) {
			return "000000000000000";
		}
	}

	public String getMacAddress2() {
		try {
			WifiInfo info = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			String macAddr = info.getMacAddress();
			// Colons become dashes so the result matches the fallback format.
			macAddr = macAddr.replaceAll(":", "-");
			return macAddr;
		} catch (Exception ex) {
			return "00-00-00-00-00-00";
		}
	}

	public int getCpuLevel() {
		try {
			String result = "";
			ProcessBuilder cmd;
			String[] args = {"/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			// The do-while(false) lets the breaks below jump to return 0; reaching return 1 marks
			// the higher level.
			do {
				cmd = new ProcessBuilder(args);
				Process process = cmd.start();
				InputStream in = process.getInputStream();
				byte[] buffer = new byte[24];
				try {
					while (in.read(buffer) != -1) {
						result = result + new String(buffer);
					}
				} finally {
					in.close();
					process.destroy();
				}
				// The kHz value from the file becomes MHz. E.g. 1200000 gives 1200, which is below
				// 1300 but not below 1100, so the result is 1 on API 14 or later and 0 below; 1300
				// MHz or more always gives 1, and a read or parse error also gives 1.
				int freq = Integer.parseInt(result.trim()) / 1000;
				if (freq < 1300) {
					if (freq < 1100) {
						break;
					}
					if (Build.VERSION.SDK_INT < 14) {
						break;
					}
				}
				return 1;
			} while (false);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	protected void exitConfirm() {
		// With this flag set, exiting is handed to Platform instead of the base class
		// confirmation.
		if (Config.getBoolean("AppWillCheckExit")) {
			platform.doAction("Exit", null);
		} else {
			super.exitConfirm();
		}
	}

	@Override
	public AdaManager getAdaManager(AdaContext handler) {
		// Quality is stored from the CPU check before the GameManager is built, so it is already
		// set when the manager starts.
		Config.setInt("Quality", getCpuLevel());
		Config.setInt("OS", 1);
		this.gameHandler = new GameManager(this, handler);
		return gameHandler;
	}

	@Override
	public void initMoudle() {
		platform = new Platform(this, this);
		notifier = new Notifier();
	}

	// dispatches on the hash code of the function name
	@Override
	public boolean invokeFunction(String name, Object argsObj, Object retObj) {
		// Both casts assume the engine passes a Value array and a Value holder; each case reads
		// only the args it needs.
		Value[] args = (Value[]) argsObj;
		Value ret = (Value) retObj;
		// A name that matches none of the hashes returns false; a matched one writes ret and
		// returns true.
		switch (name.hashCode()) {
			case 472058909:
				ret.setString(getDeviceId2());
				break;

			case 491580797:
				ret.setString(getUniqueId());
				break;

			case 2054217684:
				setErrorState(args[0].getInt(), args[1].getString(), args[2].getBoolean(), args[3].getString());
				break;

			case 1482933689:
				ret.setInt(errorCode);
				break;

			case 1958493066:
				ret.setString(getMacAddress2());
				break;

			case -849777381:
				ret.setString("");
				break;

			case -2031559549:
				ret.setInt(getNetworkType());
				break;

			case -1626702538:
				ret.setInt(platform.getState());
				break;

			case 44414001:
				ret.setInt(5);
				break;

			case -1257113030:
				ret.setInt(getCpuLevel());
				break;

			case -542156326:
				ret.setValue(packArgs(platform.getResult()));
				break;

			case -65120089:
				// Forwards an engine-side action to Platform, with its list argument turned into
				// strings by unpackArgs.
				platform.doAction(args[0].getString(), unpackArgs(args[1]));
				break;

			case -1990370973:
				// Only queues the URL; the Notifier thread sends it later.
				notifier.enqueueUrl(args[0].getString());
				break;

			default:
				return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (platform != null) {
			platform.doAction("Result", new Object[]{requestCode, resultCode, data});
		}
	}

	/**
	 * Platform hears of the destroy first, then the worker is stopped, and the base class tears
	 * down last.
	 */
	public void onDestroy() {
		if (platform != null) {
			platform.doAction("Destroy", null);
		}
		if (notifier != null) {
			notifier.stopWorker();
			notifier = null;
		}
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (platform != null) {
			platform.doAction("Intent", new Object[]{intent});
		}
	}

	public void onPause() {
		super.onPause();
		if (platform != null) {
			platform.doAction("Pause", null);
		}
	}

	public void onResume() {
		super.onResume();
		if (platform != null) {
			platform.doAction("Resume", null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (platform != null) {
			platform.doAction("Start", null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (platform != null) {
			platform.doAction("Stop", null);
		}
	}

	/**
	 * A single worker thread that sends queued URLs in arrival order; urls serves as both lock and
	 * wait/notify monitor, and running is written only while holding it.
	 */
	class Notifier implements Runnable {

		private boolean running = true;
		private LinkedList<String> urls = new LinkedList<String>();
		/**
		 * Started by the constructor, so creating a Notifier begins the worker at once.
		 */
		private Thread worker = new Thread(this);

		public Notifier() {
			worker.start();
		}

		private void notifyUrl(String url) {
			System.out.println("notify url " + url);
			AdaDownloader.httpNotify(url);
			System.out.println("notify ok");
		}

		public void stopWorker() {
			synchronized (urls) {
				running = false;
				// Wakes a waiting worker so it sees running as false and leaves its loop.
				urls.notify();
			}
		}

		public void enqueueUrl(String url) {
			synchronized (urls) {
				urls.addLast(url);
				urls.notify();
			}
		}

		public void run() {
			System.out.println("httpNotify start");
			while (running) {
				String url = null;
				try {
					synchronized (urls) {
						if (urls.size() > 0) {
							url = urls.removeFirst();
						} else if (running) {
							urls.wait();
						}
					}
				} catch (Exception ex) {
				}
				// The URL is sent outside the lock, so enqueueUrl is not held up by a slow
				// request.
				if (url != null) {
					notifyUrl(url);
				}
			}
			System.out.println("httpNotify stop");
		}
	}
}
