package net.welbedex.usdk.internal;

import android.content.Intent;

/**
 * Stand-in for the unified-SDK framework's activity callback: the game activity's lifecycle and
 * results, each doing nothing unless overridden.
 */
public abstract class ActivityCallbackAdapter {

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onRestart() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
