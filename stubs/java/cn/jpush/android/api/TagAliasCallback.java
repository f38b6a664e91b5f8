// Stand-in for the JPush client: told the outcome of setting the device's alias and tags (0: set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
