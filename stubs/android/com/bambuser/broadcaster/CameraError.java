// Stand-in for the Bambuser broadcaster SDK's camera errors (see Broadcaster).
package com.bambuser.broadcaster;

public enum CameraError {
    CAMERA_UNAVAILABLE
}
