/*
 * Shows the login form as a dialog and acts as the view half of AccountListContract: it forwards
 * every tap and every account-list action to a presenter, and it draws whatever the presenter asks
 * for. The presenter must be set through setPresenter before the view is created, because
 * onCreateView calls presenter.onRefresh straight away to load saved accounts. onCreate builds an
 * adapter and a ListPopupWindow, and onCreateView then anchors that popup under the username
 * field. The arrow button asks the presenter to open the popup, and its rows report selection or
 * deletion back through an AccountListener. The forgot-password and phone sign-up dialogs are
 * looked up by tag, so an existing instance is reused rather than stacked.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.welbedex.sdk.R;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.util.CustomToast;

public class LoginDialog extends DialogFragment implements AccountListContract.View {

    private EditText usernameEdit;

    private EditText passwordEdit;

    private ImageView arrowView;

    /**
     * Created in onCreate but anchored and styled only in onCreateView, because the username field
     * it hangs under exists only after inflation.
     */
    private ListPopupWindow accountPopup;

    /**
     * Set from outside via setPresenter; every click handler, lifecycle hook and row callback
     * below dereferences it.
     */
    private AccountListContract.Presenter presenter;

    /**
     * Holds the rows shown in accountPopup; the presenter replaces its list through
     * showRecentAccounts or showAccountList.
     */
    private AccountAdapter accountAdapter;

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    public LoginDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty list so getCount returns 0 until the presenter supplies accounts;
        // accountListener is a field initializer, so it already exists when this runs.
        accountAdapter = new AccountAdapter(new ArrayList<UserEntity>(0), accountListener);
        accountPopup = new ListPopupWindow(getActivity());
        accountPopup.setAdapter(accountAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 去掉对话框默认带的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 点击对话框外部区域不会关闭对话框
        getDialog().setCanceledOnTouchOutside(false);
        // 找到需要的控件

        View view = inflater.inflate(R.layout.cx_dialog_fragment_login, container);
        usernameEdit = view.findViewById(R.id.username);
        passwordEdit = view.findViewById(R.id.password);

        // A null background removes the popup's default frame around the dropdown rows.
        accountPopup.setBackgroundDrawable(null);
        accountPopup.setAnchorView(usernameEdit);
        // Pushes the list 36 pixels below the bottom edge of the username field.
        accountPopup.setVerticalOffset(36);
        // While shown, a modal popup receives all touch and key input instead of the dialog's
        // widgets.
        accountPopup.setModal(true);
        arrowView = view.findViewById(R.id.arrow);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onArrowClick();
            }
        });
        // Must come after the fields and arrow are found, because the presenter's load callback
        // fills usernameEdit and passwordEdit and toggles arrowView.
        presenter.onRefresh();
        ((CheckBox) view.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the eye box is checked, the password shows as plain text; when unchecked,
                // it is masked again. Both variations are combined with TYPE_CLASS_TEXT because a
                // variation only applies within its class.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        //登录点击事件
        final Context context = getActivity().getApplicationContext();
        view.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is sent without trimming or checks; the presenter decides
                // whether empty input is rejected.
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                presenter.onSubmit(context, username, password);
            }
        });

        //找回密码
        view.findViewById(R.id.findPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFindPasswordClick(context);
            }
        });
        //手机注册
        view.findViewById(R.id.phoneSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSignUpClick(context);
            }
        });
        //快速注册
        view.findViewById(R.id.speedSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFastSignUpClick(context);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle so the presenter can react each time the dialog returns to the
        // foreground.
        presenter.onResume();
    }

    @Override
    public void setPresenter(AccountListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        // Once the fragment is detached, getActivity is null and there is no context, so the toast
        // is dropped silently.
        if (getActivity() == null) {
            return;
        }
        // Uses the application context so the toast does not hold on to the activity.
        CustomToast toast = CustomToast.makeToast(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showRecentAccounts(@NonNull List<UserEntity> accounts) {
        // Redraws the rows without opening the popup; the presenter uses this after a deletion
        // while entries remain.
        accountAdapter.setAccounts(accounts);
    }

    @Override
    public void showAccountList(@NonNull List<UserEntity> accounts) {
        accountAdapter.setAccounts(accounts);
        // The divider is styled after show because ListPopupWindow creates its list view only when
        // shown; getListView returns null before that.
        accountPopup.show();
        accountPopup.getListView().setDivider(new ColorDrawable(0xBBFFFFFF));
        accountPopup.getListView().setDividerHeight(1);
    }

    @Override
    public void showError(String message) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void fillAccount(String username, String password) {
        // The presenter passes a stored token as the password value, so the masked field holds
        // that token.
        usernameEdit.setText(username);
        passwordEdit.setText(password);
    }

    @Override
    public void showBackupInfo(String account, String password) {
        if (getActivity() == null) {
            return;
        }
        // Skipped when detached because BackupInfoDialog needs the activity as its context.
        BackupInfoDialog dialog = new BackupInfoDialog(getActivity(), account, password);
        dialog.show();
    }

    @Override
    public void hideAccountList() {
        accountPopup.dismiss();
    }

    @Override
    public void showForgotPasswordDialog() {
        // If a dialog with this tag is already added, it is reused; otherwise a new one is shown.
        // Either way the dialog is handed to ForgotPasswordPresenterImpl.attach with the same
        // local store this presenter uses.
        ForgotPasswordDialog dialog = (ForgotPasswordDialog) getFragmentManager().findFragmentByTag("ForgotPassword2_1Dialog");
        if (dialog == null) {
            dialog = ForgotPasswordDialog.newInstance();
            dialog.show(getFragmentManager(), "ForgotPassword2_1Dialog");
        }
        ForgotPasswordPresenterImpl.attach(presenter.getLocalStore(), dialog);
    }

    @Override
    public void showSignUpDialog() {
        // Same reuse-by-tag pattern as the forgot-password dialog, with PhoneRegisterPresenter
        // bound to the shared local store.
        SignUpDialog dialog = (SignUpDialog) getFragmentManager().findFragmentByTag("SignUpDialog");
        if (dialog == null) {
            dialog = SignUpDialog.newInstance();
            dialog.show(getFragmentManager(), "SignUpDialog");
        }
        PhoneRegisterPresenter.create(presenter.getLocalStore(), dialog);
    }

    @Override
    public void closeView() {
        // Programmatic dismiss does not trigger onCancel, so closing after a successful login
        // reports no cancellation.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the user cancels, for example with the back key, because touching outside
        // was disabled; the presenter then reports a cancelled login.
        super.onCancel(dialog);
        presenter.onCancel();
    }

    /**
     * Exists from construction, before onCreate passes it to the adapter; it only relays row
     * events to the presenter.
     */
    AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountSelected(UserEntity entry) {
            presenter.onSelectAccount(entry);
        }

        @Override
        public void onAccountDeleted(UserEntity entry) {
            presenter.onDeleteAccount(entry);
        }
    };

    public interface AccountListener {

        void onAccountSelected(UserEntity entry);

        void onAccountDeleted(UserEntity entry);

    }

    /**
     * Being static, the adapter holds no reference to the dialog; row events reach the dialog only
     * through the listener.
     */
    private static class AccountAdapter extends BaseAdapter {

        private List<UserEntity> accounts;

        private AccountListener listener;

        AccountAdapter(@NonNull List<UserEntity> accounts, AccountListener listener) {
            // Keeps the caller's list object itself, so changes the caller makes in place show up
            // after notifyDataSetChanged.
            this.accounts = accounts;
            this.listener = listener;
        }

        public UserEntity getAccount(int position) {
            return accounts.get(position);
        }

        /**
         * 更新账号列表数据
         */
        void setAccounts(@NonNull List<UserEntity> accounts) {
            // Swapping the reference and notifying makes the list recount; passing the same list
            // after changing it in place works too.
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids move when an earlier row is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_spinner_dropdown_item_username, parent, false);
            }
            // Captured as final so this row's click listeners act on this position's entry.
            // Listeners are set again on every bind, so a recycled row never keeps its old entry.
            final UserEntity entry = getAccount(position);
            ((TextView) convertView.findViewById(R.id.username)).setText(entry.getUsername());
            // The delete icon has its own listener, so tapping it deletes the entry instead of
            // selecting it.
            convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccountDeleted(entry);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccountSelected(entry);
                }
            });
            return convertView;
        }

    }

}
