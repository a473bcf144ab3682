package com.baidu.mapapi.search;

/*
 * Stand-in for a map SDK search result (a map renderer SDK that no package registry serves).
 * Only named by MKSearchListener; the stand-in never produces it.
 */
public class MKTransitRouteResult {
}
