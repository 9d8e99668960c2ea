// Stand-in for the Baidu map SDK's Polyline: a line overlay (the stand-in's callers only name
// the type; none is ever drawn).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
