/*
 * Size-bounded LRU cache of WebViewInfo entries: each entry is weighed by its own getSize, and
 * evicted entries go to the owner's recycler.
 */
package app.handlers;

import app.cache.SizedLruCache;
import app.resources.CampaignHandler;
import app.resources.WebViewInfo;

/** Size based cache that hands evicted entries to {@code cacheOwner} for recycling. */
public final class SizedCache extends SizedLruCache {
  public CampaignHandler cacheOwner;

  @Override
  public final int getSize(Object item) {
    WebViewInfo webViewInfo = (WebViewInfo) item;
    // A null entry still counts as 1, so it takes up capacity.
    return webViewInfo == null ? 1 : webViewInfo.getSize();
  }

  @Override
  public final void onItemEvicted(Object key, Object oldValue) {
    WebViewInfo evicted = (WebViewInfo) oldValue;
    if (cacheOwner != null && evicted != null) {
      cacheOwner.recycler.recycle(evicted);
    }
  }

  public SizedCache(long maxSize) {
    super(maxSize);
  }
}
