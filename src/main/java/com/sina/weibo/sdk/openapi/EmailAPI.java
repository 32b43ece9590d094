/*
 * Client for one Weibo account endpoint, email.json under account/profile, which returns the bound
 * email. show sends the request asynchronously and reports to a listener, while showSync blocks
 * and returns the response string. Both send GET with empty parameters through AbsOpenAPI and the
 * token given to the constructor.
 */
package com.sina.weibo.sdk.openapi;

import android.util.SparseArray;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
*
* <p>新浪微博OpenAPI Email接口类，该类定义了微博中有关邮箱的接口。</p>
*/
public class EmailAPI extends AbsOpenAPI {
    private static final String API_BASE_URL = "https://api.weibo.com/2/account/profile";

    private static final int READ_EMAIL = 0;

    /**
     * Maps int ids to full endpoint addresses; READ_EMAIL is the only entry, filled once when the
     * class loads.
     */
    private static final SparseArray<String> sAPIList = new SparseArray<String>();
    static {
        sAPIList.put(READ_EMAIL, API_BASE_URL + "/email.json");
    }

    /**
     * 构造函数
     * @param accessToken  授权信息。
     */
    public EmailAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /**
     * 获取绑定邮箱
     * @param listener    异步请求回调接口。
     */
    public void show(RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        requestAsync(sAPIList.get(READ_EMAIL), params, "GET", listener);
    }

    /**
     * 获取绑定邮箱
     */
    public String showSync() {
        WeiboParameters params = new WeiboParameters();
        return requestSync(sAPIList.get(READ_EMAIL), params, "GET");
    }
}
