/* Stand-in for the ShareSDK PlatformDb class: not the real SDK; nobody is ever signed in, so it holds no user data. */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserGender() {
        return null;
    }
}
