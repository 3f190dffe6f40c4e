package net.welbedex.sdk.exit;

import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

/**
 * Pairs the exit dialog view with its presenter, which reaches the view through BaseView.
 */
public interface ExitContract {

    interface ExitView extends BaseView<ExitPresenter> {

        void dismissView();

    }

    interface ExitPresenter extends Resumable {

        void confirm();

        void cancel();

        void onCancel();

    }

}
