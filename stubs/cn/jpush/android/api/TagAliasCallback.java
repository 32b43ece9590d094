// Stand-in for the JPush push SDK's alias callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	// responseCode 0 means the alias (and tags) were registered.
	void gotResult(int responseCode, String alias, Set<String> tags);
}
