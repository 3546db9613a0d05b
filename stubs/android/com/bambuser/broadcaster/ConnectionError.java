// Stand-in for the Bambuser broadcaster SDK's connection errors (see Broadcaster).
package com.bambuser.broadcaster;

public enum ConnectionError {
    NETWORK_ERROR
}
