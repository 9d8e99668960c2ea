// Stand-in for the Baidu map SDK's PoiDetailResult (listener parameter type only; the stand-in
// never produces one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
