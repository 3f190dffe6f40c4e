package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

public interface SignUpContract {

    interface Presenter extends Resumable {

        /**
         * 点击"发送验证码"按钮
         */
        void sendCode(Context context, String mobile);

        /**
         * 点击"注册"按钮
         *
         * @param context  上下文
         * @param mobile   手机号
         * @param authCode 验证码
         */
        void register(Context context, String mobile, String authCode);

        /**
         * 点击取消
         */
        void onCancel();

        /**
         * 对话框消失
         */
        void onDismissed();

        /**
         * 点击"快速注册"按钮
         *
         * @param context 上下文
         */
        void onSpeedSignUp(Context context);

        /**
         * 返回登录
         *
         * @param context 上下文
         */
        void backToLogin(Context context);

        /**
         * 获取账号存储
         *
         * @return {@link LocalStore}
         */
        LocalStore getAccountStore();
    }

    interface View extends BaseView<Presenter> {

        /**
         * 关闭视图
         */
        void close();

        /**
         * 设置按钮的启用状态
         *
         * @param enabled true 启用
         */
        void setButtonEnabled(boolean enabled);

        /**
         * 设置按钮文字
         *
         * @param text 按钮文字
         */
        void setButtonText(String text);

        /**
         * 显示普通提示
         */
        void showToast(String message);

        /**
         * 显示居中提示
         */
        void showCenteredToast(String message);

        /**
         * 显示备份信息
         *
         * @param userName 用户名
         * @param password 密码
         */
        void showBackupInfo(String userName, String password);

        /**
         * 显示登录界面
         */
        void showLogin();
    }

}
