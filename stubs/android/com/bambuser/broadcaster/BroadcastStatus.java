// Stand-in for the Bambuser broadcaster SDK's connection states (see Broadcaster).
package com.bambuser.broadcaster;

public enum BroadcastStatus {
    IDLE, CONNECTING, CAPTURING, RECONNECTING, FINISHING
}
