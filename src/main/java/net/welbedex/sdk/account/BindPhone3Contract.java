/*
 * Declares the contract for the guest bind-phone prompt. The presenter reacts to the confirm
 * click, and the view can open the phone-binding dialog with an account and password, or close
 * itself.
 */
package net.welbedex.sdk.account;

import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

/**
 * 游客绑定手机(3)
 */
public interface BindPhone3Contract {

    interface BindPhone3Presenter extends Resumable {
        /**
         * 点击去绑定
         */
        void onConfirm();
    }

    interface BindPhone3View extends BaseView<BindPhone3Presenter> {
        /**
         * 显示绑定手机(2)
         *
         * @param account  账号
         * @param password 密码
         */
        void showPhoneBindDialog(String account, String password);

        /**
         * 关闭弹窗
         */
        void close();

    }

}
