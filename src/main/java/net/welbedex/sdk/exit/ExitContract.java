package net.welbedex.sdk.exit;

import net.welbedex.sdk.session.Callback2;
import net.welbedex.sdk.session.Resumable;

/**
 * Pairs the exit dialog view with its presenter, which reaches the view through Callback2.
 */
public interface ExitContract {

    interface ExitView extends Callback2<ExitPresenter> {

        void dismissView();

    }

    interface ExitPresenter extends Resumable {

        void confirm();

        void cancel();

        void exitGame();

    }

}
