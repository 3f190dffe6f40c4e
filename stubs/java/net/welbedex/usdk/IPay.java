package net.welbedex.usdk;

/**
 * Stand-in for the unified-SDK framework's payment plug-in interface.
 */
public interface IPay {

    void pay(PayParams params);

    boolean isSupportMethod(String method);
}
