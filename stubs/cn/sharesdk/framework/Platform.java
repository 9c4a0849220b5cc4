// Stand-in for ShareSDK's platform type (cn.sharesdk.framework.Platform), whose library can't be had
// here. Only what ShareHelper calls: the platform's name (e.g. SinaWeibo.NAME).
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
