package net.welbedex.sdk.session;

/**
 * A view that receives its presenter; each presenter hands itself over through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

}
