// Stand-in for the Bambuser player SDK (com.bambuser.broadcaster), which is not served: only the
// members the app calls. See README.
package com.bambuser.broadcaster;

public enum PlayerState {
    CONSTRUCTION, LOADING, BUFFERING, PLAYING, PAUSED, COMPLETED, ERROR, CLOSED
}
