// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.common;

/** Marks the activity that hosts an SDK page. */
public interface ActivityHost {
}
