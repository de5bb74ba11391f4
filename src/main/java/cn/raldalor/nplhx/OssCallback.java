/*
 * Callback pair for OSS SDK requests: success gets the request, result and a path; failure gets
 * both exception kinds.
 */
package cn.raldalor.nplhx;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OssCallback<Request, Result> {
    void onSuccess(Request request, Result result, String path);
    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}
