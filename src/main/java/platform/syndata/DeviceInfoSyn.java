/*
 * Collects device details and game session identifiers into a SysData record, then periodically
 * posts that record as signed JSON and queues the data arrays the server returns. init fills the
 * record and starts a Handler loop. Each tick runs report on a background AsyncTask and
 * reschedules itself with synRate, until a server reply sets keepSyncing to false. A successful
 * reply also sets the next interval, while failures triple it. Callers drain queued batches with
 * getData, and enterSubmit and restart switch the record between step 2 and step 1. The static
 * activity must be set before init, because the device getters read system services from it.
 */
package platform.syndata;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import common.Md5;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoSyn {
	public static final String TAG = "SdkInvoker";
	private static DeviceInfoSyn instance;
	public SysData sysData;
	/**
	 * Milliseconds between reports. A successful reply replaces it with interval*1000; a null
	 * response or non-200 status multiplies it by 3, e.g. 60000 becomes 180000.
	 */
	public static int synRate = 60000;// 间隔同步时间
	public static boolean keepSyncing = true;// 是否继续同步
	public static Activity activity;//用来获取WindowManager和系统服务
	public static String reportUrl = "http://203.0.113.10:9000/api/80/mobile";// 上报地址
	/**
	 * FIFO of server data arrays, capped at 20 by setData and accessed only through the
	 * synchronized getData and setData.
	 */
	private List<Object[]> dataList;

	public static DeviceInfoSyn getInstance() {
		if (instance == null) {
			instance = new DeviceInfoSyn();
		}
		return instance;
	}

	public DeviceInfoSyn() {
		dataList = new ArrayList<Object[]>();
		sysData = new SysData();
	}

	public void init(String agent, String channel, String udid) {
		sysData.agent = agent;
		sysData.channel = channel;
		sysData.udid = udid;
		sysData.init();
		// The first tick runs 100 ms after init; later ticks wait synRate.
		handler.postDelayed(runnable, 100);
	}

	public void restart() {
		// Clearing both ids makes toJson send step 1 until enterSubmit supplies them again.
		sysData.serid = "";
		sysData.userpk = "";
	}

	public void enterSubmit(String serid, String rolePK) {
		sysData.serid = serid;
		sysData.userpk = rolePK;
	}

	public void report() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						String msg = sysData.toJson();
						Log.i(TAG, "发送请求" + msg);
						HttpResponse response = HttpHandler.makeRequest(reportUrl, msg);
						Log.i(TAG, "发送完成");
						// A null response is treated as a network failure and backs off the
						// interval.
						if (response == null) {
							synRate *= 3;
							Log.i(TAG, "联网失败");
						} else {
							Log.i(TAG, "返回成功");
							HttpEntity entity = response.getEntity();
							try {
								InputStream instream = entity.getContent();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(instream, "utf-8"));
								// Only the first line of the body is parsed. Any exception here is
								// logged and leaves synRate and keepSyncing unchanged.
								String result_message = reader.readLine();
								Log.i(TAG, result_message);
								JSONObject json = new JSONObject(result_message);
								if (json.getInt("status") == 200) {
									keepSyncing = json.getBoolean("flag");
									int interval = json.getInt("interval");
									// interval arrives in seconds, e.g. 30 becomes 30000 ms.
									synRate = interval * 1000;
									JSONArray data = json.getJSONArray("data");
									Object[] arr = new Object[data.length()];
									for (int i = 0; i < data.length(); i++) {
										arr[i] = data.get(i);
									}
									setData(arr);
									Log.i(TAG, "data:" + Arrays.toString(arr));
								} else {
									synRate *= 3;
									Log.i(TAG, "请求失败");
								}
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								e.printStackTrace();
							}
						}
						return null;
					}
				}.execute();
		
	}
	public synchronized Object[] getData(){
		Log.i(TAG, "getData:"+dataList);
		// Returns an empty array instead of null when nothing is queued, so callers can test the
		// length.
		if(dataList.size()==0){
			return new Object[0];
		}else{
			return dataList.remove(0);
		}
	}
	public synchronized void setData(Object[] arr){
		// At 20 entries the oldest batch is evicted, so the 21st batch pushes out the first.
		if(dataList.size()>=20){
			dataList.remove(0);
		}
		dataList.add(arr);
	}
	/**
	 * A Handler created this way binds to the Looper of the thread that constructs the instance,
	 * so ticks run on that thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!keepSyncing) {			
				Log.i(TAG, "停止定时任务");
				DeviceInfoSyn.this.stopTask();
			}else{
				Log.i(TAG, "执行定时任务");
				DeviceInfoSyn.this.report();
				// synRate is read here, before the asynchronous report finishes, so an interval
				// from this reply only applies from the following tick.
				handler.postDelayed(this, synRate);
			}
		}
	};

	public void stopTask() {
		handler.removeCallbacks(runnable);
	}
	public class SysData {
		public String model = "";// 机型
		public String devicename = "name";// 设备名称
		public String sysversion = "";// 系统版本
		public String userpk = "";// 用户在游戏内的角色ID
		public String serid = "";// 区服编号
		public String resolution = "";// 分辨率
		public String udid = "";// 设备的ID
		public String channel = "";// 渠道号
		public String agent = "";
		public String baseband = "";// 基带版本
		public String imei = "";
		public String mac = "";
		public String account = "";// 用户账号

		public void init() {
			model = DeviceInfoSyn.this.getModel();
			sysversion = Build.VERSION.RELEASE;
			resolution = DeviceInfoSyn.this.getResolution();
			baseband = DeviceInfoSyn.this.getbaseband();
			imei = DeviceInfoSyn.this.getImei();
			mac = DeviceInfoSyn.this.getMac();
		}

		public String toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("model", model);
				json.put("devicename", devicename);
				json.put("sysversion", sysversion);
				json.put("userpk", userpk);
				json.put("serid", serid);
				json.put("resolution", resolution);
				json.put("udid", udid);
				json.put("agent", agent);
				json.put("channel", channel);
				json.put("imei", imei);
				json.put("mac", mac);
				json.put("xitong", 2);
				json.put("account", account);
				long timestamp = System.currentTimeMillis() / 1000;
				json.put("timestamp", timestamp + "");
				int step=2;
				// Step 1 is sent while either the server id or the role id is empty; step 2
				// requires both.
				if("".equals(serid)||"".equals(userpk)){
					step=1;
				}
				json.put("step", step);
				String tokenKey = "YOUR_TOKEN_KEY";
				// The signature concatenates the same values in the same order as the JSON fields,
				// with the constant 2 and the key appended. The single timestamp variable feeds
				// both the field and the hash, so they match. Adding or reordering a field means
				// changing both places.
				String md5Str = model + devicename + sysversion + userpk
						+ serid + resolution + udid + agent + channel + imei
						+ mac + 2 + account + timestamp + step + tokenKey;
				md5Str = Md5.digest(md5Str);
				Log.i(TAG, "MD5:" + md5Str);
				json.put("token", md5Str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json.toString();
		}

	}

	/**
	 * 获取基带
	 * 
	 * @return String
	 *********************************************************************** 
	 */
	public String getbaseband() {
		// Stays empty if the reflective lookup throws; if the property is unset, the call returns
		// its default "no message".
		String baseband = "";
		try {
			// 通过Class获取SystemProperties
			Class<?> cl = Class.forName("android.os.SystemProperties");
			// 获取SystemProperties实例
			Object invoker = cl.newInstance();
			// 获取SystemProperties的Get(key,default)方法，映射
			Method m = cl.getMethod("get", new Class<?>[] { String.class,
					String.class });
			// 调用方法
			Object result = m.invoke(invoker, new Object[] {
					"gsm.version.baseband", "no message" });
			Log.i(TAG, "基带版本:" + result);
			baseband = (String) result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseband;
	}

	/**
	 * 获取分辨率
	 * 
	 * @return String
	 *********************************************************************** 
	 */
	public String getResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Formatted as width*height in pixels, e.g. "1080*1920".
		String resolution = dm.widthPixels + "*" + dm.heightPixels;
		Log.i(TAG, "分辨率:" + resolution);
		return resolution;
	}

	/**
	 * 获取机型
	 * 
	 * @return String
	 *********************************************************************** 
	 */
	public String getModel() {
		String model = Build.BRAND + " " + Build.MODEL;
		Log.i(TAG, model);
		Log.i(TAG, "系统版本号:" + Build.VERSION.SDK + ","
				+ Build.VERSION.RELEASE);
		return model;

	}

	/**
	 * 获取MAC地址
	 * 
	 * @return String
	 *********************************************************************** 
	 */
	public String getMac() {
		// 取得wifi网卡信息，里面包含了mac地址
		WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		// Reads the connection info through the static activity, so a null activity fails here.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 需要android.permission.READ_PHONE_STATE权限
	 * 
	 * @return String
	 *********************************************************************** 
	 */
	public String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

}
