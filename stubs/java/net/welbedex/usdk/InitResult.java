package net.welbedex.usdk;

/**
 * Stand-in for the unified-SDK framework's init result; the plug-in reports it empty.
 */
public class InitResult {
}
