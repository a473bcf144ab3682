package com.baidu.location;

/*
 * Stand-in for the location SDK's position reminder base class (a device SDK that no package
 * registry serves). The app only extends it; nothing registers it.
 */
public class BDNotifyListener {
}
