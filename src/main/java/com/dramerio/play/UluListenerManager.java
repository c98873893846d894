/*
 * Holds one process-wide callback object that registers itself with the JAYNetPlay SDK and routes
 * its play-state, history-list and OEM-data callbacks to listeners registered per camera. Each
 * listener map is keyed by the string CameraUtils builds from a camera. An SDK callback rebuilds
 * that key from ip, port and a third number to find its listener, and a callback with no match is
 * only logged. The init overloads create the SDK folder and pass the local paths and font path on.
 */
package com.dramerio.play;

import android.content.Context;

import com.dramerio.play.base.AYClientSDKCallBack;
import com.dramerio.play.base.JAYNetPlay;
import com.dramerio.play.listener.OnUluHistoryListener;
import com.dramerio.play.listener.OnUluMachineListener;
import com.dramerio.play.listener.OnUluPlayListener;
import com.dramerio.play.struct.UluCamera;
import com.dramerio.play.struct.UluLogReportInfo;
import com.dramerio.play.support.CameraUtils;
import com.dramerio.play.support.DateUtils;
import com.dramerio.play.support.FUtils;
import com.dramerio.play.support.L;
import com.dramerio.play.support.SDKFileUtils;

import java.util.HashMap;
import java.util.Map;

public class UluListenerManager implements AYClientSDKCallBack {
	/**
	 * Created eagerly when the class initializes, so the SDK callback is registered on the first
	 * call to getInstance.
	 */
	private static final UluListenerManager mCallbackManager = new UluListenerManager();
	private Map<String, OnUluPlayListener> mPlayMap;
	private Map<String, OnUluHistoryListener> mHistoryMap;
	private Map<String, OnUluMachineListener> mMachineMap;
	private static String TAG="__UluListenerManager";
	/**
	 * Static, so the last init call sets the font path for the whole process; it stays empty until
	 * then.
	 */
	public static String mFontPath = "";

	private UluListenerManager() {
		JAYNetPlay.getInstance().setCallBack(this);
		mPlayMap = new HashMap<String, OnUluPlayListener>();
		mHistoryMap = new HashMap<String, OnUluHistoryListener>();
		mMachineMap = new HashMap<String, OnUluMachineListener>();
	}

	/**
	 * Passes empty font and save paths.
	 */
	@Deprecated
	public void init(String folder) {
		init(folder, "","");
	}
	public void init(Context context) {

		// Installs the font before its path is read, so init receives the installed font's
		// location.
		SDKFileUtils.installFont(context);
		init(SDKFileUtils.mSDKFolder, SDKFileUtils.getFontPath(),"");
	}

	/**
	 * The context is not used; the folder comes from SDKFileUtils and both paths are passed
	 * through as given.
	 */
	public void init(Context context,String fontPath,String savePath) {

		init(SDKFileUtils.mSDKFolder, fontPath,savePath);
	}
	private void init(String folder, String fontPath,String savePath) {
		// Creates the folder before handing it to the SDK as its local path.
		FUtils.createFolder(folder);
		JAYNetPlay.getInstance().setLocalPath(folder,savePath);
		mFontPath = fontPath;
		
	}

	public void initLogReport(String url, String appid) {
		UluLogReportInfo info = new UluLogReportInfo(url, appid);
		JAYNetPlay.getInstance().setLogReport(info);
	}

	public void addPlayListener(UluCamera cameraInfo, OnUluPlayListener playListener) {
		// A second listener for the same camera key replaces the first.
		mPlayMap.put(CameraUtils.getCameraString(cameraInfo), playListener);
	}
	
	public void removePlayListener(UluCamera cameraInfo) {
		mPlayMap.remove(CameraUtils.getCameraString(cameraInfo));
	}

	/**
	 * True only when a play listener is registered for the camera; no state reported by the SDK is
	 * consulted.
	 */
	public boolean cameraPlaying(UluCamera cameraInfo) {
		return (mPlayMap.get(CameraUtils.getCameraString(cameraInfo)) != null);
	}

	public void addHistoryListener(UluCamera cameraInfo, OnUluHistoryListener historyListener) {
		mHistoryMap.put(CameraUtils.getCameraString(cameraInfo), historyListener);
	}
	public void removeHistoryListener(UluCamera cameraInfo) {
		mHistoryMap.remove(CameraUtils.getCameraString(cameraInfo));
	}
	public void addMachineListener(UluCamera cameraInfo, OnUluMachineListener machineListener) {
		mMachineMap.put(CameraUtils.getCameraString(cameraInfo), machineListener);
	}
	public void removeMachineListener(UluCamera cameraInfo) {
		mMachineMap.remove(CameraUtils.getCameraString(cameraInfo));
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 对外透传SDK的各种回调
	@Override
	public void OnStatusMsg(int type, String msg) {
        L.v("_sdklog", "OnStatusMsg >>" + type + "," + msg, L.MiniLog);
	}

	@Override
	public void OnPlaystateChange(String ip, int port, int nvrchannel, int action_type, String message) {
		L.v("_sdklog", "OnPlaystateChange >>" + action_type + "," + ip + "," + port + ","+nvrchannel+"," + message, L.MiniLog);
		// The key is rebuilt from the callback's ip, port and channel and must match the one built
		// from the UluCamera in addPlayListener.
		OnUluPlayListener playListener = mPlayMap.get(CameraUtils.getCameraString(ip, port, nvrchannel));
		if (playListener != null) {
			playListener.OnPlayState(ip, port, nvrchannel, action_type, message);
		}
	}

	@Override
	public void OnNvrHistoryList(String ip, int port, int nvrchannel, int error_type, int[] start_time_array, int[] end_time_array) {
		L.v("_sdklog", "OnNvrHistoryList >>" + ip + "," + port + "," + nvrchannel+","+error_type + ","+DateUtils.UTC2TimeString(error_type)+", length="+start_time_array.length);
		// Indexes end_time_array with the length of start_time_array, so the SDK must deliver both
		// arrays with the same length.
		for(int i=0; i<start_time_array.length; i++){
            L.i("_sdklog", "video history "+i+":"+DateUtils.UTC2TimeString(start_time_array[i])+" to "+DateUtils.UTC2TimeString(end_time_array[i]), L.MiniLog);
		}
		OnUluHistoryListener historyListener = mHistoryMap.get(CameraUtils.getCameraString(ip, port, nvrchannel));
		if (historyListener != null) {
			historyListener.OnHistoryList(ip, port, nvrchannel, error_type, start_time_array, end_time_array);
		}
	}

	@Override
	public void OnRecvOEMData(String ip, int port, int msgtype, byte[] msgdata, int player) {
		L.v("_sdklog", "OnRecvOEMData >>" + player, L.MiniLog);
		// The third key part here is msgtype, where the other callbacks use the channel.
		OnUluMachineListener machineListener = mMachineMap.get(CameraUtils.getCameraString(ip, port, msgtype));
		if (machineListener != null) {
			machineListener.OnRecvOEMData(ip, port, msgtype, msgdata, player);
		}
	}
	
	public static UluListenerManager getInstance() {
		return mCallbackManager;
	}
}
