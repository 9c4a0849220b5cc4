// Stand-in for ShareSDK's share callback (cn.sharesdk.framework.PlatformActionListener), whose
// library can't be had here. The three outcomes ShareHelper implements.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
