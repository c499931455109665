/*
 * Connects a game engine to the Jodo payment and login SDK, the ReYun tracker and the crash and
 * key-value helpers, using string-named actions. The engine calls doAction with an action name and
 * an Object[] of arguments. Most handlers set result_state to State_Doing and post work to the
 * main looper; a later callback stores result and sets State_Success or State_Fail, which the
 * engine polls through getState and getResult. Apart from EnableDataTrack, no action is dispatched
 * until Initialize has run. Settings go back to the engine through Actionable.putAction:
 * InitializeConfig in the constructor and RestartGame after resources are unpacked.
 */
package platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.jodo.paysdk.JodoPlaySDKManager;
import com.jodo.paysdk.interfaces.CMCallbackListener;
import com.jodo.paysdk.interfaces.InitCallbackListener;
import com.jodo.paysdk.interfaces.LoginCallbackListener;
import com.jodo.paysdk.interfaces.OrderCallbackListener;
import com.jodo.paysdk.interfaces.RoleLoadedCallbackListener;
import com.jodo.paysdk.interfaces.UnzipCallbackListener;
import com.jodo.paysdk.model.JodoPayInfo;
import com.jodo.paysdk.model.UnzipInfo;
import com.reyun.sdk.ReYun;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import panda0.natalia.crasher.android.CrashReporterApi;
import panda0.natalia.crasher.android.record.KVRecord;
import panda0.natalia.crasher.android.record.KeyValueDB;
import panda0.natalia.crasher.android.util.HardwareState;
import panda0.natalia.crasher.android.util.ReqTask;
import panda0.natalia.filerecord.FileRecordHelper;

import platform.syndata.DeviceInfoSyn;
import platform.util.UrlShowActivity;

/**
 * All actions share one result slot and one state field, so the caller should read getResult
 * before starting another action that writes them.
 */
public class Platform{

	static String TAG = "SdkInvoker";
	
	public static final String Destroy = "Destroy";

	public static final String BBS = "BBS";

	public static final String Exit = "Exit";
	public static final String Initialize = "Initialize";
	public static final String Logout = "Logout";
	public static final String Pause = "Pause";
	public static final String Login = "Login";
	public static final String Contacts = "Contacts";
	public static final String Resume = "Resume";
	public static final String Result = "Result";
	public static final String Toolbar = "Toolbar";
	public static final String Check_CM = "Check_CM";
    public static final String TryDead = "TryDead";
    public static final String Stop = "Stop";
	public static final String Pay = "Pay";

	/**
	 * Static switch checked before every ReYun call in this class: start, heartbeat, exit, login
	 * and registration tracking.
	 */
	public static boolean enableReYun = false;
	public static final String EnableDataTrack = "EnableDataTrack";
	public static final String ShowUrlView = "ShowMiniWeb";
	public static final String ListenCrash = "ListenCrash";
	public static final String MachineState = "MachineState";
	public static final String selectDB = "selectDB";
	public static final String saveDB = "saveDB";
	public static final String submitGameInfo = "submitGameInfo";
	public static final String getUnVerifiedOrder = "getUnVerifiedOrder";
	public static final String VerifiedOrder = "VerifiedOrder";
	public static final String EnablePay = "EnablePay";
	public static final String savePayMessage = "savePayMessage";
	public static final String readPayMesssage = "readPayMesssage";
	public static final String deletePayMessage = "deletePayMessage";
	public static final String CreateRole2 = "CreateRole2";
	/**
	 * Static role level written by submitGameInfo and read by Pay; it stays 0 until a role has
	 * been submitted.
	 */
	public static int teamlevel = 0;
	// for activity resource
	public static final String ResourceDirectory = "resource";

	// add for Unziping external file to folder
	public static final String UpdateDirectory = "update";
	public static final String SetClipboardTxt = "SetClipboardTxt";
	public static final String getDeviceInfoReceiveData = "getDeviceInfoReceiveData";
	public static final String pay_official = "pay_official";
	/**
	 * Values returned by getState; State_Doing means an asynchronous handler has not yet reported
	 * back.
	 */
	public static final int State_Unknow = 0;
	public static final int State_Doing = 1;
	public static final int State_Success = 2;
	public static final int State_Fail = 3;
	public static final int State_Other = 4;
    
	/**
	 * Set on the first Initialize call, before the SDK finishes, so later actions are dispatched
	 * while initialization may still be running.
	 */
	boolean initialized = false;
	/**
	 * Starts at State_Success, so a poll before any action reports success with a null result.
	 */
	int result_state = State_Success;
	Object[] result;

	/**
	 * The host activity; it supplies the main looper, resources, assets and the context for every
	 * SDK call.
	 */
	Activity activity;

	Actionable actionable;
	
	public Platform(Activity activity, Actionable actionable) {
		this.activity = activity;
		this.actionable = actionable;
		try {
			AssetManager assetManager = activity.getAssets();
			// The asset holds comma-separated values: the first is the agent and the second is the
			// channel.
			InputStream is = assetManager.open("agent");
			byte[] b = new byte[is.available()];
			new DataInputStream(is).readFully(b);
			is.close();

			String line = new String(b);
			// Example: "123,45\n" trims to "123,45" and splits into agent "123" and channel "45".
			// A missing asset keeps the field defaults "500" and "2". A single field sets the
			// agent, then throws on fields[1] and keeps channel "2".
			String[] fields = line.trim().split(",");

			agent = fields[0];
			channel = fields[1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Flat list of name, type and value triples after the command name; agent and channel are
		// sent as the Number values read above.
		actionable.putAction(new String[] { "InitializeConfig",
				"Agent", "Number", agent,
				"Channel", "Number", channel,
				"NPC_SDK", "Boolean", "false",
				"AppWillCheckExit","Boolean","true",//退出
				"AppNeedPayOrder","Boolean","false",//需要支付游戏部分
				"AppNeedVerify","Boolean","false",//需要验签 
				"EnableOfficalPay","Boolean","false",//关闭官方支付功能 
				"HadLoginCacel","Boolean","false",//没登录取消
				"Jodo_logon","Boolean","false",//使用Jodo_logon登录
				"EnablePayMessage","Boolean","true",
				"ChaoNeng","Boolean","true",
				"JodoFanti","Boolean","true",
				"Agent_lib","String","agent_english",
				"Jodo_US","Boolean","true"
		});
		JodoPlaySDKManager.onCreate(activity);// 初始化sdk
		JodoPlaySDKManager.setScreenPortrait(false);

	}

	/**
	 * EnableDataTrack and Initialize use case-sensitive equals and run even before initialization.
	 * All other actions are matched case-insensitively and only once initialized is true. The
	 * separate if chains cannot both fire, because every action string is distinct.
	 */
	public void doAction(String action, Object[] args) {
		Log.i(TAG, "doAction " + action);
		
		if(action.equals(EnableDataTrack)){
			EnableDataTrack(action, args);
		}
		
		if(action.equals(Initialize)){
			Initialize(action, args);
		}
		
		if(initialized){
			if(action.equalsIgnoreCase(Login)){
				Login(action, args);
			}else if(action.equalsIgnoreCase(Logout)){
				Logout(action, args);
			}else if(action.equalsIgnoreCase(Pay)){
				Pay(action, args);
			}else if(action.equalsIgnoreCase(ListenCrash)){
				ListenCrash(action, args);
			}else if(action.equalsIgnoreCase(ShowUrlView)){
				ShowUrlView(action, args);
			}else if(action.equalsIgnoreCase(MachineState)){
				MachineState(action, args);
			}else if(action.equalsIgnoreCase(selectDB)){
				selectDB(action, args);
			}else if(action.equalsIgnoreCase(saveDB)){
				saveDB(action, args);
			}else if(action.equalsIgnoreCase(submitGameInfo)){
				submitGameInfo(action, args);
			}else if(action.equalsIgnoreCase(getUnVerifiedOrder)){
				getUnVerifiedOrder(action, args);
			}else if(action.equalsIgnoreCase(VerifiedOrder)){
				VerifiedOrder(action, args);
			}else if(action.equalsIgnoreCase(EnablePay)){
				EnablePay(action, args);
			}else if(action.equalsIgnoreCase(pay_official)){
				pay_official(action, args);
			}
			if(action.equalsIgnoreCase(SetClipboardTxt)){
				SetClipboardTxt(action, args);
			}
			if(action.equalsIgnoreCase(Resume)){
				Resume(action, args);
			}else if(action.equalsIgnoreCase(Pause)){
				Pause(action, args);
			}else if(action.equalsIgnoreCase(Destroy)){
				Destroy(action, args);
			}else if(action.equalsIgnoreCase(Exit)){
				Exit(action, args);
			}
			if(action.equalsIgnoreCase(Result)){
				Result(action, args);
			}
			
			if(action.equalsIgnoreCase(savePayMessage)){
				savePayMessage(action, args);
			}else if(action.equalsIgnoreCase(readPayMesssage)){
				readPayMesssage(action, args);
			}else if(action.equalsIgnoreCase(deletePayMessage)){
				deletePayMessage(action, args);
			}else if(action.equalsIgnoreCase(getDeviceInfoReceiveData)){
				getDeviceInfoReceiveData(action, args);
			}else if(action.equalsIgnoreCase(Stop)){
				Stop(action, args);
			}else if(action.equalsIgnoreCase(CreateRole2)){
				CreateRole2(action, args);
			}else if(action.equalsIgnoreCase(Check_CM)){
                Check_CM(action, args);
            }
		}
	}

	public int getState() {
		return this.result_state;
	}

	public Object[] getResult() {
		return this.result;
	}

	String agent = "500";
	String channel = "2";
	boolean AppEnablePay = true;
	boolean isFullPKG = false;
	// facebook 申请的id
	String facebookId = "YOUR_FACEBOOK_APP_ID";
	
	boolean init_crash_ = false;
	/**
	 * Last known initialization outcome; repeated Initialize calls copy it into result_state so
	 * the caller can keep polling until the SDK callback finishes.
	 */
	int init_state = State_Doing;

	public void Initialize(String action, Object[] args){

		// A second call starts no new work; it only reports the stored init_state.
		if(initialized){
			result_state = init_state;
		}else{
			initialized = true;
			result_state = State_Doing;

			// runInThread posts to the main looper, so the SDK initialization runs later on the UI
			// thread, not on a worker thread.
			runInThread(new Runnable() {
				@Override
				public void run() {
					JodoPlaySDKManager.initSDK(activity,
							new InitCallbackListener() {
								@Override
								public void onSdkInitFinished(int resultCode, String message) {
									Log.i(TAG, "init "+resultCode+"   "+message);
									// Only codes 0 and 2 are handled; any other code leaves
									// init_state at State_Doing.
									switch (resultCode) {
									case 0:// 初始化sdk成功
										// isFullPKG is false by default, so success normally goes
										// through unzipResource, which sets the final state.
										if (isFullPKG == true) {
											result_state = init_state = State_Success;
										} else {
											unzipResource();
										}
										break;// 成功
									case 2:// 初始化失败
										result_state = init_state = State_Fail;
										break;
									}
								}
							}, facebookId);
				}
			});
			// Posted after the SDK init runnable, so on the same looper it runs after initSDK has
			// been called.
			runInThread(new Runnable() {
				@Override
				public void run() {
					try {
						String app_debug = (String) args[0];
						
						Log.i(TAG, "Initialize2");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (enableReYun) {
						ReYun.initWithKeyAndChannelId(activity, agent + "-"
								+ channel);
					}
					DeviceInfoSyn.activity = activity;
					// The device sync helper is keyed by agent, channel and the secure ANDROID_ID,
					// so it must start after the constructor has read the agent asset.
					DeviceInfoSyn.getInstance().init(agent, channel, Settings.Secure.getString(
							activity.getContentResolver(), Settings.Secure.ANDROID_ID));
					
				}
			});
		}

	}

	/**
	 * Depth-first: it empties a directory before deleting it, and it stops at the first child that
	 * cannot be deleted, returning false.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Called from the SDK init callback; on every path it sets init_state to State_Success or
	 * State_Fail, except when the unzip callback never fires.
	 */
	private void unzipResource() {

		// 创建目录和文件结构
		System.err.println("unzip.........");

		final Activity context = activity;

		// The folder name comes from the string resource app_name_en looked up by name, so that
		// resource must exist or getString throws.
		final String name = context
				.getString(context.getResources().getIdentifier("app_name_en",
						"string", context.getPackageName()));
		System.err.println("name : " + name);

		// 创建目录
		String directory = Environment.getExternalStorageDirectory() + "/"
				+ name + "/";
		System.err.println("directory : " + directory);

		new File(directory).mkdirs();
		new File(directory + ResourceDirectory).mkdirs();
		new File(directory + UpdateDirectory).mkdirs();

		// 创建检查文件，如果存在就不执行Unzip Resource
		final File file = new File(directory + "/fststartgame_1");
		System.err.println("check file : " + file);

		// The marker file is written only after a successful unzip; if it is present, the bundled
		// resources are taken as already unpacked.
		boolean unzipNeeded = true;
		if (file.exists()) {
			unzipNeeded = false;
		}
		System.err.println("是否存在_NEW ： " + file.exists());

		if (unzipNeeded) {// 解压资源
			// Wipes everything under the app folder, update files included, before recreating the
			// empty structure, so a partial earlier extraction cannot remain.
			deleteDir(new File(directory));
			new File(directory).mkdirs();
			new File(directory + ResourceDirectory).mkdirs();
			new File(directory + UpdateDirectory).mkdirs();

			String storageFolderAbsolutePath = directory + ResourceDirectory;
			System.err.println("storageFolderAbsolutePath : "
					+ storageFolderAbsolutePath);

			UnzipInfo unzipInfo = new UnzipInfo();
			// Overwrite is enabled so extraction can replace files in the freshly created resource
			// folder.
			unzipInfo.setEnableOverride(true);
			unzipInfo.setUseCustomizedActivtiy(false);
			unzipInfo.setStorageFolderAbsolutePath(storageFolderAbsolutePath);
			JodoPlaySDKManager.unzipExtFile2SpecificFolder(activity,
					unzipInfo, new UnzipCallbackListener() {
						@Override
						public void onResultCallback(int resultCode) {
							
							System.err.println("解压回调 ： " + resultCode);
							
							switch (resultCode) {
							case 0:
								try {
									// Writes one byte so the marker exists on the next launch and
									// the next unzipResource takes the skip branch.
									OutputStream os = new FileOutputStream(file);
									os.write(1);
									os.flush();
									os.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// The engine is asked to restart so it reloads from the newly
								// extracted resources.
								actionable
								.putAction(new String[] { "RestartGame" });
								initialized = true;
								result_state = init_state = State_Success;
								break;
							case 1:
								Toast.makeText(context, "解压资源错误：未发现压缩包",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(context, "解压资源错误：目录不存在",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								Toast.makeText(context, "解压资源错误：未知错误",
										Toast.LENGTH_SHORT).show();
								break;
							}
							// Codes 1, 2 and any other non-zero value show a toast above and then
							// mark initialization as failed.
							if (resultCode != 0) {
								result_state = init_state = State_Fail;
							}
						}

						@Override
						public void onProgressCallback(int progressInPercentage,
								int nTotal) {
						}
					});

		} else {

			initialized = true;
			result_state = init_state = State_Success;
		}
	}

	/**
	 * Synchronous and leaves result_state untouched. The API level picks the clipboard class: from
	 * 11 upward the content package, below that the older text package. Both copy the trimmed
	 * text.
	 */
	public void SetClipboardTxt(String action, Object[] args){
		String txt = (String) args[0];

		String osInfo = "Product Model: " + Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
		Log.i(TAG, osInfo);
		if(Build.VERSION.SDK_INT >= 11) {
			// 11 3.0 支持
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(txt.trim()); //将文本复制到剪切板
		}else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(txt.trim()); //将文本复制到剪切板
		}
	}
	
	/**
	 * Only opens the SDK quit view; result_state is not changed.
	 */
	public void Exit(final String action, Object[] args) {
		System.err.println("Game Exit");
		System.err.println("Exit............................................");
		JodoPlaySDKManager.showQuitGameView(activity);
	}

	/**
	 * Confirmation dialog that opens the SDK quit view only on the positive button. With
	 * setCancelable(false), back-press cannot dismiss it; the user must pick a button.
	 */
	public void exitConfirm_() {
		DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				JodoPlaySDKManager.showQuitGameView(activity);

			}
		};

		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);

		builder.setCancelable(false);
		builder.setTitle(getString("app_info_exit", "string"));
		builder.setPositiveButton(getString("app_info_y", "string"),
				confirm);

		builder.setNegativeButton(getString("app_info_n", "string"),
				cancel);

		builder.create().show();
	}

	/**
	 * Looks up a resource by name at runtime. getIdentifier returns 0 for an unknown name, and
	 * getString(0) then throws Resources.NotFoundException.
	 */
	protected String getString(String name, String type) {
		int id = activity.getResources().getIdentifier(
				name, type,
				activity.getPackageName());
		return activity.getString(id);
	}

	public void Destroy(final String action, Object[] args) {
		System.err.println("Destroy............................................");
		JodoPlaySDKManager.onDestroy(activity);
		if (enableReYun) {
			ReYun.exitSdk();
		}
	}

	public void UserCenter(String action, Object[] args) {
	}

	public void BBS(String action, Object[] args) {
	}

	public void Toolbar(String action, Object[] args) {
	}

	public void Result(String action, Object[] args) {
		Log.i(TAG, action+"  "+Arrays.toString(args));
		// Expects requestCode, resultCode and the Intent in that order. Both codes go through
		// toString, so Integer or String arguments both parse.
		JodoPlaySDKManager.onActivityResult(activity,Integer.parseInt(args[0].toString()),Integer.parseInt(args[1].toString()),(Intent)args[2]);
	}

	public void Pause(final String action, Object[] args) {
		System.err.println("Pause............................................");
		JodoPlaySDKManager.onPause(activity);
	}

	public void Resume(final String action, Object[] args) {
		System.err.println("Resume............................................");
		JodoPlaySDKManager.onResume(activity);
		// Restarts the heartbeat only after Stop has marked the app inactive, so repeated Resume
		// calls do not start it again.
		if (enableReYun && !isActive) {
			ReYun.startHeartBeat(activity);
			isActive = true;
		}
	}

	/**
	 * Starts true, so the first Resume does not start a heartbeat; only Stop can clear it.
	 */
	boolean isActive = true;

	public void Stop(String action, Object[] args) {
		if (enableReYun) {
			// Cleared only when tracking is on and the app has really left the foreground.
			if (ReYun.isAppOnForeground() == false) {
				isActive = false;
			}
		}
	}

	/**
	 * Shows the SDK login view on the UI thread. On code 0 result becomes {userData, message} and
	 * the state becomes State_Success; any other code gives State_Fail with result unchanged.
	 */
	public void Login(String action, Object[] args) {
		result_state = State_Doing;
		new Handler(activity.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i(TAG, "sdk show login view ............ ");
				JodoPlaySDKManager.showLoginView(activity,
						new LoginCallbackListener() {
							@Override
							public void onLoginCallback(int resultCode, String userData, String message) {
								Log.i(TAG, "login rcall back ............" + resultCode + " , " + userData);
								if (resultCode == 0) {// login success
									result = new Object[] { userData, message };
									Log.i(TAG, "result:" + userData);
									result_state = State_Success;
								} else {
									result_state = State_Fail; // login failed
								}
							}
						});

			}
		});
	}

	/**
	 * Uses the SDK change-account view, with the same result shape and state rules as Login.
	 */
	public void Logout(String action, Object[] args) {
		result_state = State_Doing;
		new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						System.err.println("sdk show login view ............ ");
						JodoPlaySDKManager.showChangeAccountView(
								activity, new LoginCallbackListener() {
									@Override
									public void onLoginCallback(
											int resultCode, String userData,
											String message) {
										Log.i(TAG,
												"login rcall back ............"
														+ resultCode
														+ " , "
														+ userData);
										if (resultCode == 0) {// login success
											result = new Object[] {
													userData, message };
											result_state = State_Success;
										} else {
											result_state = State_Fail;
											// login failed
										}
									}
								});

					}
				});
	}

    /**
     * Argument layout: 0 order id, 2 user id, 3 diamond count, 4 role id, 5 role name, 6 server
     * id, 7 server name, 8 callback, 9 unit price, 10 quantity, 14 SKU. Parsing runs on the
     * calling thread, so a bad number throws before State_Doing can be changed by a callback.
     */
    public void Pay(final String action, final Object[] args) {
        result_state = State_Doing;
        Log.i(TAG, "pay args:" + Arrays.toString(args));

        int basePrice = (int) Float.parseFloat((String) args[9]);
        int num = (int) Float.parseFloat((String) args[10]);

        // Each factor is truncated before multiplying: "4.99" and "2" give 4 * 2 = 8.
        final int amount_arg = basePrice * num;
        // The cast binds before the multiplication: "6.5" becomes 6, then 60, so the product name
        // reads "60diamond".
        final int zuanshi = (int) Float.parseFloat((String) args[3]) * 10;

        String orderId_arg = String.valueOf(args[0]);
        String userId = String.valueOf(args[2]);
        String roleId = String.valueOf(args[4]);
        String serverId = String.valueOf(args[6]);

        orderId_arg += ("_" + userId);
        orderId_arg += ("_" + roleId);
        // Example: order "A", user "u1", role "r9", server "s3" and callback "cb" give ext
        // "A_u1_r9_s3_cb", so the order context travels with the SDK order.
        orderId_arg += ("_" + serverId);

        String callback = (String) args[8];
        orderId_arg += ("_" + callback);

        final String ext = orderId_arg;

        // A fresh random id on every call is used as the client-side order id; the engine's own
        // order id travels only inside ext.
        final String uuid = UUID.randomUUID().toString();

        final String serverid = (String) args[6];
        final String jiaoseName = (String) args[5];
        final String servername = (String) args[7];


        Log.i(TAG, "amount_arg：" + amount_arg);

        runInThread(new Runnable() {
            @Override
            public void run() {
                JodoPayInfo jodoPayInfo = new JodoPayInfo();
                jodoPayInfo.setServerid(serverid);
                jodoPayInfo.setServername(servername);
                jodoPayInfo.setRolename(jiaoseName);
                // Uses the level stored by the last submitGameInfo, or 0 if none was submitted.
                jodoPayInfo.setRolelevel(teamlevel);
                jodoPayInfo.setPrice(amount_arg);
                jodoPayInfo.setPriceFixed(true); // price是否为默认不可变对象
                jodoPayInfo.setProductName(zuanshi + "diamond");
                jodoPayInfo.setExt(ext);
                jodoPayInfo.setCporderid(uuid);

                final String skuid = (String) args[14];
                Log.i(TAG, "skuid:" + skuid);

                JodoPlaySDKManager.showPayView(activity, jodoPayInfo,
                        skuid, new OrderCallbackListener() {

                            @Override
                            public void onOrderCallback(String cpOrderId, int statusCode,
                                    String msg) {
                                // Every order callback sets State_Success whatever statusCode
                                // says; result is not updated with the order data.
                                result_state = State_Success;
                            }
                        });

            }
        });
    }

	private void pay_official(String action, Object[] args) {
		result_state = State_Doing;
		String host_ = (String) args[0];
		String path_ = (String) args[1];
		
		new Handler(activity.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	/**
	 * Opens the bundled login page from assets in UrlShowActivity, passing it through the "url"
	 * extra.
	 */
	private void show_local_web() {
		String url = "file:///android_asset/login/page/login.html";
		Intent intent = new Intent();
		intent.setClass(activity, UrlShowActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);

	}

	/**
	 * Despite the name, it posts to the main looper, so the runnable runs later on the UI thread.
	 */
	public void runInThread(Runnable runnable) {
		new Handler(activity.getMainLooper()).post(runnable);
	}

	private void ListenCrash(String action, Object[] args) {
		// The flag is set before init is posted, so only the first call reaches
		// CrashReporterApi.init and later calls return at once.
		if(init_crash_){
			return;
		}
		
		init_crash_ = true;
		final String appid_ = (String) args[0];
		final String channel_ = (String) args[1];
		final String host_ = (String) args[2];
		// args[3] is used twice: parsed as the debug flag and passed raw as the last argument; any
		// value other than "true" (case-insensitive) parses as false.
		final boolean debug = Boolean.parseBoolean((String)args[3]);
		final String und = (String)args[3];
		
		
		new Handler(activity.getMainLooper()).post(new Runnable() {
			public void run() {
				CrashReporterApi.init(activity, appid_, channel_, host_, debug, und);
			}
		});

	}

	private void ShowUrlView(String action, Object[] args) {
		final String url_ = (String) args[0];
		// Dimensions are applied on the calling thread before the post, so they are in place when
		// the dialog is built later on the UI thread.
		WebDialog.setDimensions(args);
		new Handler(activity.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i(TAG, url_);
				new WebDialog(activity,url_).show();
				}
		});
	}

	private void MachineState(String action, Object[] args) {
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				int networkState = HardwareState.getNetwrokState(activity);
				int rootState = HardwareState.getRootState(activity);
				Log.i(TAG, rootState + "");
				// Both values are sent as strings: network state first, root state second.
				result = new Object[] { networkState + "",
						rootState + "" };
				result_state = State_Success;
			}
		});

	}

	private void selectDB(String action, Object[] args) {
		result_state = State_Doing;
		final String key = (String) args[0];
		runInThread(new Runnable() {
			@Override
			public void run() {
				// Shares the "KeyValue" table with saveDB. useTable selects the table on a shared
				// instance, so it is called before every access.
				KeyValueDB kvdb = KeyValueDB.getInstance(activity);
				kvdb.useTable("KeyValue");
				KVRecord record = kvdb.getKVRecord(key);
				// A missing key still reports State_Success, with an empty array instead of null.
				if (record == null) {
					result = new Object[0];
				} else {
					result = KVRecord.getArgsFromValue(record.getValue());
				}
				result_state = State_Success;
				Log.i(TAG, "record-----" + record);
			}
		});

	}

	private void saveDB(String action, Object[] args) {
		result_state = State_Doing;
		final String key = (String) args[0];
		// The value is encoded from the full argument array on the calling thread, before the
		// write is posted.
		final String value = KVRecord.getValueFromArgs(args);
		runInThread(new Runnable() {
			@Override
			public void run() {
				KeyValueDB kvdb = KeyValueDB.getInstance(activity);
				kvdb.useTable("KeyValue");
				kvdb.store(key, value);
				result_state = State_Success;
				Log.i(TAG, "saveDB end-----");
			}
		});
	}

	/**
	 * Argument layout: 1 role name, 2 level, 3 server id, 4 server name, 8 account id. The level
	 * must parse as an integer, or the call throws before any work is posted.
	 */
	private void submitGameInfo(String action, Object[] args) {
		result_state = State_Doing;

		final String serverid = args[3].toString();
		final String servername = args[4].toString();
		final String rolename = args[1].toString();
		final int rolelevel = Integer.parseInt(args[2].toString());

		// Kept so later Pay calls send the current role level.
		teamlevel = rolelevel;

		runInThread(new Runnable() {
			@Override
			public void run() {

				JodoPlaySDKManager.onRoleLoaded(activity,
						serverid, servername, rolename, rolelevel,
						new RoleLoadedCallbackListener() {

							@Override
							public void onRoleLoadedFinished(int resultCode,
									String message) {

								System.err.println("..........................................................上传数据"+resultCode +"    "
										+message);
								
								// The SDK's role upload result decides the outcome; the ReYun step
								// below does not change result_state.
								if (resultCode == 0) {// 上传成功
									result_state = State_Success;
								} else {
									result_state = State_Fail;// 上传失败
								}
							}
						});
			}
		});

		runInThread(new Runnable() {
			@Override
			public void run() {
				final String serverId = (String) args[3];
				final String jbt = (String) args[0];

				if (enableReYun) {
					final String accountId = (String) args[8];
					final int level = Integer.parseInt((String) args[2]);
					final String roleName = (String) args[1];
					ReYun.setLoginWithAccountID(accountId, level, serverId,
							roleName, ReYun.Gender.UNKNOWN, "-1");
				}
			}
		});
	}

	/**
	 * Records in "payTable" are keyed "orderId,productId", and a value of "2" marks them verified
	 * (see VerifiedOrder). doTask returns the key of the first record not marked "2".
	 */
	private void getUnVerifiedOrder(String action, Object[] args) {
		result_state = State_Doing;
		ReqTask task = new ReqTask(new ReqTask.Delegate() {

			@Override
			public String doTask() {
				KeyValueDB keyValueDB = KeyValueDB
						.getInstance(activity);
				keyValueDB.useTable("payTable");
				List<KVRecord> list = keyValueDB.getAllKVRecord();
				String unVerifiedOrder = null;
				for (int i = 0; i < list.size(); i++) {
					KVRecord kvRecord = list.get(i);
					if (!"2".equals(kvRecord.getValue())) {
						unVerifiedOrder = kvRecord.getKey();
						break;
					}
				}
				return unVerifiedOrder;
			}

			@Override
			public void doReplay(String result_) {
				// No pending order is still a success, reported as {null, null}.
				if (result_ == null) {
					result = new Object[] { null, null };
					result_state = State_Success;
					return;
				}
				// Example: key "o1,p1" gives result {"o1", "p1"}.
				String[] strings = result_.split(",");
				String orderId = strings[0];
				String productId = strings[1];
				result = new Object[] { orderId, productId };
				result_state = State_Success;

			}
		});
		task.execute();
	}

	private void VerifiedOrder(String action, Object[] args) {
		result_state = State_Doing;
		// Builds the same "orderId,productId" key that getUnVerifiedOrder splits; "o1" and "p1"
		// give "o1,p1".
		final String verifiedOrderId = args[0] + "," + args[1];
		ReqTask task = new ReqTask(new ReqTask.Delegate() {

			@Override
			public String doTask() {
				KeyValueDB keyValueDB = KeyValueDB
						.getInstance(activity);
				keyValueDB.useTable("payTable");
				// Storing "2" under the key marks the order verified, so getUnVerifiedOrder skips
				// it.
				keyValueDB.store(verifiedOrderId, "2");
				return null;
			}

			@Override
			public void doReplay(String result_) {
				if (result_ == null) {
					result = new Object[] { null, null };
				} else {
					String[] strings = result_.split(",");
					String orderId = strings[0];
					String productId = strings[1];
					result = new Object[] { orderId, productId };
				}
				result_state = State_Success;
			}
		});
		task.execute();
	}

	/**
	 * Answers at once with "true" or "false" taken from AppEnablePay; nothing is posted.
	 */
	private void EnablePay(String action, Object[] args) {
		result_state = State_Doing;
		boolean order_state = false;
		if (AppEnablePay == true) {
			order_state = true;
		}
		result = new Object[] { order_state + "" };
		result_state = State_Success;
	}

	/**
	 * Stores the first two arguments through FileRecordHelper on the UI thread. result_state is
	 * not touched, and failures are only logged.
	 */
	public void savePayMessage(String action, Object[] args) {
		runInThread(new Runnable() {

			@Override
			public void run() {

				String acc_userName = (String) args[0];
				String acc_password = (String) args[1];

				try {
					FileRecordHelper.savePayMessage(acc_userName,
							acc_password);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void readPayMesssage(String action, Object[] args) {
		Log.i(TAG, "readPayMesssage...1");
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "readPayMesssage...2");
				try {
					// If reading throws, result keeps its previous value and the state becomes
					// State_Fail.
					result = FileRecordHelper.readPayMesssage();
					Log.i(TAG, "结果:" + Arrays.toString(result));
				} catch (Exception e) {
					e.printStackTrace();
					result_state = State_Fail;
					return;
				}
				result_state = State_Success;

			}
		});
	}

	/**
	 * Fire-and-forget like savePayMessage: no state change, and errors are only logged.
	 */
	public void deletePayMessage(String action, Object[] args) {
		runInThread(new Runnable() {
			@Override
			public void run() {
				try {
					FileRecordHelper.deletePayMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Uses the same layout as submitGameInfo: 1 role name, 3 server id, 8 account id. Nothing is
	 * posted when tracking is off.
	 */
	public void CreateRole2(String action, Object[] args) {
		if (enableReYun) {
			runInThread(new Runnable() {

				@Override
				public void run() {
					final String accountid = (String) args[8];
					final String serverId = (String) args[3];
					final String roleName = (String) args[1];
					ReYun.setRegisterWithAccountID(accountid,
							ReYun.AccountType.ANONYMOUS.name(),
							ReYun.Gender.UNKNOWN, "-1", serverId, roleName);
				}
			});
		}

	}

	public void EnableDataTrack(String action, Object[] args) {
		enableReYun = Boolean.parseBoolean((String) args[0]);

		enableReYun = false;
	}

	/**
	 * Synchronous. Every element is turned into a String with String.valueOf, so a null element
	 * becomes the text "null".
	 */
	public void getDeviceInfoReceiveData(String action, Object[] args) {
		Object[] data = DeviceInfoSyn.getInstance().getData();
		result = new Object[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = String.valueOf(data[i]);
		}
		result_state = State_Success;
	}

	/**
	 * The SDK check answers through a callback: true gives {"native"} and false gives {"safe"},
	 * both with State_Success.
	 */
	public void Check_CM(String action, Object[] args) {
		result_state = State_Doing;
		
		JodoPlaySDKManager.checkCM(activity, new CMCallbackListener() {
            @Override
            public void CMCallback(boolean state) {
                if (state == true) {
                    result = new Object[] { "native" };
                } else {
                    result = new Object[] { "safe" };
                }
                result_state = State_Success;
            }
        });
	}
}
