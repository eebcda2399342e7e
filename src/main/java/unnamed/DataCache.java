/*
 * Keeps parsed API response objects in memory, keyed by their request URL, and every read, write
 * and clear holds the instance's own lock. OnlineDataController keeps one instance per response
 * type and checks it before making a cached request.
 */
package unnamed;

import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.LinkedHashMap;

final class DataCache<T  extends BaseObject> {

    private LinkedHashMap<String, T> cache;
    private int count;
    private final MyLogger logger = MyLogger.getLogger("OnlineDataCache2");
    private final int maxSize;

    public DataCache() {
        super();
        this.count = 0;
        this.cache = new LinkedHashMap<String, T>();
        this.maxSize = 200;
    }

    /**
     * Leaves the map null as well as empty, so later gets return null. The controller's clear
     * methods therefore drop a cleared instance and build a new one on next use.
     */
    public final void clear() {
        synchronized (this) {
            if (this.cache != null) {
                this.cache.clear();
            }
            this.cache = null;
            this.count = 0;
        }
    }

    /**
     * An empty key, a cleared or empty map, or a missing entry all give null, so callers treat
     * null as a sign that a fetch is needed.
     */
    public final T get(String url) {
        BaseObject baseObject;
        synchronized (this) {
            if (StringUtils.isEmpty(url)) {
                baseObject = null;
            } else if (this.cache != null && this.cache.size() > 0 && ((baseObject = this.cache.get(url)) != null)) {
            	return (T) baseObject;
            } else {
            	baseObject = null;
            }
        }
        return (T) baseObject;
    }

    public final void put(String url, T data) {
        synchronized (this) {
            this.cache.put(url, data);
        }
    }
}
