// Stand-in for the Baidu map SDK's GeoCodeResult (listener parameter type; the stand-in's
// callers only reverse-geocode, so none is ever produced).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
