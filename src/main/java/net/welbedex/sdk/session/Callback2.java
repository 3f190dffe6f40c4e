package net.welbedex.sdk.session;

/**
 * Single-value callback; ExitView uses it to receive its presenter.
 */
public interface Callback2<T> {

    void setPresenter(T t);

}
