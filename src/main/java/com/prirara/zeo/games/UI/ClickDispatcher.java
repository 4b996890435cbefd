/*
 * Routes a view click to one of two handlers by an integer action code, so one listener class
 * serves both game cards and notifications. Action 0 passes the GamesListAdapter target and Game
 * payload to the card handler; every other code treats target as a notification and payload as a
 * Context.
 */
package com.prirara.zeo.games.UI;

import android.content.Context;
import android.view.View;

import com.prirara.zeo.games.models.Game;
import com.prirara.zeo.ui.notification.NotificationActivity;
import com.prirara.zeo.ui.notification.NotifyAdapter;

public final class ClickDispatcher implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object payload;

    public ClickDispatcher(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // The casts are checked only when a click arrives, so a target or payload of the
                // wrong type throws ClassCastException then, not at construction.
                GamesListAdapter.onGameCardClick((GamesListAdapter) target, (Game) payload, v);
                break;
            default:
                NotifyAdapter.openLink((NotificationActivity.Notification) target,
                        (Context) payload, v);
                break;
        }
    }
}
