package com.fennelin.ls.common.module.api.social.msg;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.RequestTask;
import com.fennelin.ls.common.module.bean.social.SupportListResponse;
import com.fennelin.ps.lockscreen.request.HttpClient;

/**
 * The messages that come to the user.
 */
public class MsgService {

    /**
     * One page (20) of the likes on the user's topics; the callback gets a SupportListResponse.
     */
    public void getSupportList(int page, RequestCallback callback) {
        String url = ApiUrls.SUPPORT_LIST + HttpClient.getBaseParams() + HttpClient.getUserParams()
                + "&page=" + page + "&pageSize=20" + HttpClient.getCityParams();
        new RequestTask<SupportListResponse>(url, SupportListResponse.class, callback).start();
    }
}
