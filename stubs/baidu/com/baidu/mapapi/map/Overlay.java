package com.baidu.mapapi.map;

/*
 * Stand-in for the map SDK's layer base class (a map renderer SDK that no package registry
 * serves). Nothing is drawn; a MapView only holds its overlays.
 */
public class Overlay {
}
