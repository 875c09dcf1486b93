/* Stand-in for SmartRefreshLayout's RefreshLayout: the type its listeners receive. */
package com.scwang.smartrefresh.layout.api;

/**
 * Declares nothing here; the library's RefreshLayout declares finishRefresh(), finishLoadMore()
 * and the other layout calls.
 */
public interface RefreshLayout {
}
