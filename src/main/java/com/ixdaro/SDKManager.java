/*
 * Bridges a Unity game to the CK SDK. Unity calls static getInstance, which builds the single
 * SDKManagerImpl and queues init, then calls the public methods for payment, exit, level and
 * screen events. InitDQSDK must run before any payment, because it creates the SmsIAPListener that
 * onStartIap hands each order to, and that listener's static init flag decides whether an order
 * reaches the SDK. Payment results come back through payCallback, which setPayCallback replaces
 * and the listener invokes via getInstance. The inited flag gates pay, moreGame and exitGame, and
 * both init and isInited write it; most UI work is posted to the UI thread of
 * UnityPlayer.currentActivity.
 */
package com.ixdaro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.bean.GameMsg;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.GameMsgListener;
import com.ck.sdk.plugin.CKUser;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class SDKManager {

    // Single instance, created lazily by getInstance; the cast there relies on getInstance being
    // the only place that assigns it.
    private static SDKManager ins = null;
    // Method names that isSupport checks; it stays null until a subclass constructor fills it, as
    // SDKManagerImpl does.
    protected ArrayList<String> supportMethod = null;
    // Receives "success", "fail" or an error text for each payment; SmsIAPListener reads this
    // field through getInstance, so replacing it with setPayCallback redirects later results.
    protected SDKCallback payCallback = new SDKCallback();
    // Set by the init runnable from doInit and overwritten by isInited with the SDK listener's
    // flag; pay, moreGame and exitGame check it.
    protected boolean inited = false;
    private boolean isGetLocation = false;
    private SmsIAPListener mSmsListener = null;
    // Latest values from setGameMsg, kept in fields so the SDK callback reads them when it asks
    // rather than when they were set.
    private int coin_num = 0;
    private int diamond_num = 0;
    private int _vit = 0;

    // The first call creates the instance and queues init(null) on the UI thread, so inited is
    // still false when that call returns and becomes true only after the runnable runs.
    public static SDKManagerImpl getInstance() {
        if (ins == null) {
            ins = new SDKManagerImpl();
            ins.init(null);
        }
        return (SDKManagerImpl) ins;
    }
    // Time of the last click that isFastClick accepted; starting at 0 makes the first call always
    // pass.
    private static long mLastClickTime = 0;
	/**
	 * 防止连续点击
	 */
	public static boolean isFastClick() {
	    long time  = System.currentTimeMillis();
	    long timeD = time - mLastClickTime;
	    // Example: a click accepted at 5000 ms and a next call at 5600 give timeD 600, so it
	    // returns true without updating the time, and taps keep being rejected until 1000 ms after
	    // 5000. A timeD of 0 or less is accepted.
	    if (0 < timeD && timeD < 1000) {
	        return true;
	    }
	    mLastClickTime = time;
	    return false;
     } 
	// Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; a null input
	// throws NullPointerException from getBytes.
	public static String md5(String sourceStr) {
        String ret;
        try {
        	MessageDigest md = MessageDigest.getInstance("MD5");
        	byte[] bytes = md.digest(sourceStr.getBytes("UTF-8"));
        	final int unsignedBit = 0xff;
        	int check = 16;
        	StringBuilder md5Buffer = new StringBuilder(bytes.length * 2);
        	for (byte aByte: bytes) {
        		// Masking turns a signed byte into 0 to 255, and values under 16 get a leading
        		// zero. So 0x0a gives "0a" and -1 gives "ff", keeping two digits per byte.
        		if ((aByte & unsignedBit) < check) {
        			md5Buffer.append("0");
        		}
        		md5Buffer.append(Integer.toHexString(aByte & unsignedBit));
        	}
        	ret = md5Buffer.toString();
        } catch (NoSuchAlgorithmException e) {
        	throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
        	throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        return ret;
	}		
	
	public void InitDQSDK(){
        Log.w("DQ-INIT", "==>>>>>>>>>initSDK");
    	// The listener must be created and registered before CKSDK init so that the init result
    	// reaches it. onStartIap also uses this field, so payments need this method to have run
    	// first.
    	mSmsListener =new SmsIAPListener(UnityPlayer.currentActivity);//用于监听回调
		CKSDK.getInstance().setSDKListener(mSmsListener);//添加监听
		CKSDK.getInstance().init(UnityPlayer.currentActivity);
	}
	//退出游戏的回调
	public void confirmExit(){
		Log.w("Unity", "come in confirmExit！");
	}
	//物品消耗
	public void consumeEquipment(String id, int count){
		Log.w("CKSDK", "consumeEquipment--"+id+"--"+count);
		CKUser.getInstance().consumeEquipment(id, count);		
	}
	//执行退出，和exit唯一区别，就是不用尝试运行到sdk内部退出方法
    protected void doExitGame() {
        // Ends the process at once, without releasing the SDK or showing a dialog.
        System.exit(0);
    }
    /**
     * doInit 初始化sdk
     *
     * @return true为初始化成功,false表示没有初始化
     */
    protected boolean doInit() {
        return true;
    }
    
	//更多游戏
	protected void doMoreGame(){
		CKSDK.getInstance().moreGame();
	}
    /**
     * doPay 支付
     *
     * @param payCode      计费点
     * @param callbackInfo 支付附加信息
     */
	protected void doPay(final String payCode, final String callbackInfo) {
		// The base behaviour passes the text to payCallback; SDKManagerImpl overrides it.
		payCallback.invoke("Not support Pay!");
    }

	public void enterLevel(String id){
		Log.w("CKSDK", id);
		CKUser.getInstance().toLevel(id);
	}
    /**
     * exit 退出游戏
     * <p>
     * SDK要求显示退出界面时,弹出确认框,确认后释放SDK并退出
     */
	 public void exit(){
	 // The SDK picks the path: showExit asks the player first, onFinish exits directly, and
	 // onCancle only logs. Both exit paths release the SDK, finish the activity and then end the
	 // process.
	 CKSDK.getInstance().exitGame(new ExitIAPListener() {			
			@Override
			public void showExit() {
				Log.w("Unity", "come in exit- showExit！");
				AlertDialog.Builder alert = new AlertDialog.Builder(UnityPlayer.currentActivity);
	    		alert.setMessage("退出游戏") ;	    	   			             
            	// Cancel has an empty handler, so the dialog just closes and the game keeps
            	// running.
            	alert.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int which){
                   }
               });
                
                alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int which){
                	   CKSDK.getInstance().release();
                	   UnityPlayer.currentActivity.finish();
                       System.exit(0);			                    		                        
                   }
               });
                alert.create().show();				
			}			
			@Override
			public void onFinish() {
				Log.w("Unity", "come in exit- onFinish！");
				CKSDK.getInstance().release();
				UnityPlayer.currentActivity.finish();	
				System.exit(0);
			}
			@Override
			public void onCancle() {
				Log.w("Unity", "come in exit- onCancle！");												
			}
		});
	 }
	//退出游戏
	public void exitGame() {
		Log.w("Unity", "come in exitGame！inited:"+inited);
		// Before init, the SDK exit flow is skipped and the process ends directly. After init,
		// exit runs on the UI thread because it builds an AlertDialog.
		if(inited){
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					exit();
				}
			});
		}
		else{
			System.exit(0);
		}
	}
	//退出关卡
	public void exitLevel(String id, boolean restart){
		Log.w("CKSDK", id+"---"+restart);
		CKUser.getInstance().exitLevel(id, restart);
		CKUser.getInstance().isSupportLogout();
	}
	//退出主界面
	public void exitMainView(){
		Log.w("CKSDK", "exitMainView");
		CKUser.getInstance().exitMainView();
	}
	//关闭结算
	public void exitSettlement(){
		Log.w("CKSDK", "exitSettlement");
		CKUser.getInstance().exitSettlement();
	}
	//退出商店
	public void exitStore(){
		Log.w("CKSDK", "exitStore");
		CKUser.getInstance().exitStore();
	}
	/**
     * 获取渠道ID
     */
    public abstract int getChannelID();

    public abstract String getChannelName();

    public int getCityId() {
		Log.w("getCityId", "==>>>>>>>cityId:"+999999);    	
		return 999999;
    }


    public String getDeviceID() {
        String DEVICE_ID = "DeviceId";
        // A private preferences file and a key, both named DeviceId, hold the ID.
        SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences(DEVICE_ID, 0);
        String deviceId = sp.getString(DEVICE_ID, null);
        // The first call stores the MD5 of a random UUID, a 32-character hex string. apply writes
        // asynchronously, and later calls return the stored value until app data is cleared.
        if (deviceId == null) {
            deviceId = md5(UUID.randomUUID().toString());
            sp.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
    //获得物品
	public void getEquipment(String id, int count){
		Log.w("CKSDK", "getEquipment--"+id+"--"+count);
		CKUser.getInstance().getEquipment(id, count);			
	}
	//获取SDK数据配置项
	public String getGamePersonalCfg(){
		Log.e("CKSDK",CKSDK.getInstance().getGamePersonalCfg().toString());
		return CKSDK.getInstance().getGamePersonalCfg().toString();
	}

 
    public String getIMEI() {
        TelephonyManager tm
                = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String nullDefault = "";
        // Prefers the subscriber ID with spaces removed; when it is null or empty, falls back to
        // the device ID, and returns "" when both are missing.
        String imsi = tm.getSubscriberId();
        if (imsi == null) {
            imsi = nullDefault;
        }
        imsi = imsi.replace(" ", "");
        if (imsi.isEmpty()) {
            imsi = tm.getDeviceId();
        }
        if (imsi != null) imsi = imsi.replace(" ", "");
        else imsi = nullDefault;
        return imsi;
    }

    public int getNetworkID() {
        return 1;
    }


    public int getProvinceId() {
        Log.w("getCityId", "==>>>>>>>DEFAULT provinceId:"+999998);
    	return 999998;
    }

    public String getVersionCode() {
        String versionName;
        try {
            String pName = UnityPlayer.currentActivity.getPackageName();
            PackageInfo pinfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pName, 0);
            // Returns the versionName prefixed with v; any failure, including a missing package,
            // gives v1.0.0.
            versionName = "v" + pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "v1.0.0";
        }
        return versionName;
    }

    public void init(final Runnable onDone) {
		// onDone always runs on the UI thread: after doInit on the first init, or posted directly
		// when already inited. A second init before the first runnable runs queues doInit again,
		// since inited is set only inside that runnable.
		if(!inited){
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					inited = doInit();
					if (onDone != null) {
						onDone.run();
					}
				}
			});
		}
		else{
			if (onDone != null) {
				UnityPlayer.currentActivity.runOnUiThread(onDone);
			}
		}
    }
    //是否成功初始化
	public boolean isInited() {
		// Copies the SDK listener's static flag into inited, so after this call the gating in pay,
		// moreGame and exitGame follows the SDK init result rather than doInit.
		inited = SmsIAPListener.mInit;
		return inited;
	}
	//是否支持该方法
    public boolean isSupport(String name) {
    	// supportMethod must be non-null here; the subclass constructor sets it.
    	Log.w("Unity", "come in isSupport!method:"+name+",support:"+supportMethod.toString());
    	return supportMethod.contains(name);
    }
	//更多游戏
    public void moreGame() {
        if (!inited) {
            return;
        }
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doMoreGame();					
			}
		});
    }   
    //按商品编号发起支付
	public void onStartIap(final int type) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                final PayParams item = new PayParams();
                item.setProductId(type+"");
                // productName throws for types outside 0 to 14, and that happens inside this
                // runnable on the UI thread.
                String name =productName(type);
                
                //格式为 "商品名-价格"
                String[] param = name.split("-");                
                //没有价格的编号(如0)按支付失败返回
                if (param.length < 2) {
                    payCallback.invoke("fail");
                    return;
                }
                // Example: type 2 splits into a name part and "1800", so the price is 1800 and
                // both the name and the description take the name part.
                item.setPrice(Integer.parseInt(param[1]));
                item.setProductName(param[0]);  
                item.setProductDesc(param[0]);
                // Needs InitDQSDK to have set mSmsListener.
                mSmsListener.StartIap(UnityPlayer.currentActivity,item);
			}
		});
	}
    /**
     * pay 支付
     *
     * @param payCode  计费点
     * @param pay_info 支付附加信息
     */
    public void pay(String payCode, String pay_info) {
    	if(!inited){
    		payCallback.invoke("Not inited!");
    		return;
    	}
    	// A tap within one second of the last accepted one is ignored with no callback. payCode
    	// must be numeric, or parseInt throws.
    	if(!isFastClick()){
    		Log.w("Unity", "come in pay，payCode："+payCode);
    		onStartIap(Integer.parseInt(payCode));    		    		    		  		
    	}
    }
    //POP商城
	public void popupSale(String id){
		Log.w("CKSDK", "popupSale--"+id);
		CKUser.getInstance().popupSale(id);
	}
	
	public String productName(int number) {
        // Each entry is name-price, split on the hyphen by onStartIap. 0 maps to an empty string
        // so it reaches the fail path, and numbers outside 0 to 14 throw
        // ArrayIndexOutOfBoundsException carrying the number.
        String product = "";
		switch (number) {
			case 0:
				product = "";
				break;
			case 1:
				product = "新手小宝箱-10";
				break;
			case 2:
				product = "欢乐大礼包-1800";
				break;
			case 3:
				product = "竞速大宝箱-2900";
				break;
			case 4:
				product = "摩托超值礼包-2900";
				break;
			case 5:
				product = "斗龙战士礼包-2500";
				break;
			case 6:
				product = "冲击大礼包-2000";
				break;
			case 7:
				product = "能量补给包-1000";
				break;
			case 8:
				product = "斗龙威力礼包-2000";
				break;
			case 9:
				product = "变身小礼包-1000";
				break;
			case 10:
				product = "10000金币-800";
				break;
			case 11:
				product = "30000金币-1500";
				break;
			case 12:
				product = "250钻石-2000";
				break;
			case 13:
				product = "65钻石-600";
				break;
			case 14:
				product = "20钻石-200";
				break;
			default:
				throw new ArrayIndexOutOfBoundsException(number);
		}
		return product;
	}
	/**
     *setGameMsg 向平台上传游戏数据
     * @param coinNum        - 玩家金币数
     * @param diamondNum     - 玩家钻石数
     * @param vit            - 玩家剩余体力
     */
    public void setGameMsg(int coinNum,int diamondNum,int vit) {
        // Each call registers a new listener. It reads the fields at callback time, so the SDK
        // always gets the values from the latest call.
        this.coin_num = coinNum;
        this.diamond_num = diamondNum;
        this._vit = vit;
        CKUser.getInstance().setGameMsg(new GameMsgListener() {
            @Override
            public GameMsg returnGameMsgToCk() {
                GameMsg gameMsg = new GameMsg();
                gameMsg.setCoinNum(coin_num);
                gameMsg.setDiamondNum(diamond_num);
                gameMsg.setVIT(_vit);
                return gameMsg;
            }
        });

    }
    
    public void setPayCallback(String target, String def) {
        // Later payment results, including those sent from SmsIAPListener, go to this new
        // callback.
        payCallback = new SDKCallback(target, def);
    }
    //跳转到主界面
    public void toMainView(){
		Log.w("CKSDK", "toMainView");
		CKUser.getInstance().toMainView();
	}
	//结算界面
	public void toSettlement(){
		Log.w("CKSDK", "toSettlement");
		CKUser.getInstance().toSettlement();
	}
	//跳入商店
	public void toStore(){
		Log.w("CKSDK", "toStore");
		CKUser.getInstance().toStore();
	}
}
