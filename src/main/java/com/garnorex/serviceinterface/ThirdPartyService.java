package com.garnorex.serviceinterface;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 第三方登录接口。QQ微信
 */
public interface ThirdPartyService extends IProvider {

    /**
     * 处理微信登陆失败
     * @param msg 自定义错误字段
     * @param errCode 系统返回的错误码
     */
    void onWxLoginError(String msg, int errCode);

    /**
     * 向微信服务器注册自己
     */
    void regWx();

    /**
     * 处理微信登陆成功
     * @param code 返回的code
     */
    void onWxLoginSuccess(String code); 

    /**
     * 处理H5调用经过桥传回的数据
     * @param type      功能
     * @param _this     Activity
     * @param data      数据
     * @param callbackid    回调事件
     */
    void handleData(String type, Activity _this, String data, String callbackid);

    /**
     * qq登录结果
     * status
     * 0：成功
     * -1：取消
     * -2：出错
     * -3：微信没安装
     */
    void qqLoginResult(int status, Object postData);


    /**
     * Activity经过桥回传的onActivityResult数据
     */
    void onActivityResultData(int requestCode, int resultCode, Intent data);

    /**
     * 单点登录失败
     */
    void onekeyFail(int reason, String msg);

    /**
     * 单点登录成功
     */
    void onekeySuccess(String token);


}
