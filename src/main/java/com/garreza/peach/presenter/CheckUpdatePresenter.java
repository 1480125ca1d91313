/*
 * Builds the app's update answers from the update record held by MainDataPresenter. checkUpdate
 * stamps that record with this app's package name and installed APK path before handing it to the
 * callback, or reports an error when there is no record. getUpdateAction picks an action map: the
 * update view when the record is newer than the running app, a toast otherwise.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.UpdateInfo;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.utils.CommonUtils;
import com.blankj.utilcode.util.ObjectUtils;

public class CheckUpdatePresenter {

    private static CheckUpdatePresenter instance;

    public static CheckUpdatePresenter getInstance(){
        if(instance == null){
            instance = new CheckUpdatePresenter();
        }
        return instance;
    }

    public void checkUpdate(IAppCallback<UpdateInfo> appCallback){
        UpdateInfo data = MainDataPresenter.getInstance().getUpdateInfo();
        if(ObjectUtils.isNotEmpty(data)){
            String targetPath = CommonUtils.getAPKInstalledPath(MainApp.getInstance().getPackageName());
            data.setPackageName(MainApp.getInstance().getPackageName()).setSourcePath(targetPath);
            appCallback.onSuccess(data);
        } else {
            appCallback.onError("未发现版本信息!");
        }
    }

    public Kv getUpdateAction(){
        UpdateInfo data = MainDataPresenter.getInstance().getUpdateInfo();
        // With a record at versionCode 12 and the app at 11, the update view is chosen; at 11 and
        // 11, or with no record at all, the toast map is returned.
        if(ObjectUtils.isNotEmpty(data) && data.getVersionCode() > MainApp.getInstance().getVersionCode()){
            return Kv.by("action", "view://update");
        }
        return Kv.by("action","toast").set("data","该播放源已失效,请升级到最新版本...");
    }

}
