package com.baidu.mapapi.map;

/*
 * Stand-in for the map SDK's map view listener (a map renderer SDK that no package registry
 * serves). The app only declares a field of this type.
 */
public interface MKMapViewListener {
}
