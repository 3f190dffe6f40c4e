package net.welbedex.usdk.internal;

/**
 * Stand-in for the unified-SDK framework's user plug-in base class.
 */
public abstract class UserAdapter {

    public abstract boolean isSupportMethod(String method);

    public abstract void login();

    public abstract void logout();

    public abstract void exit();
}
