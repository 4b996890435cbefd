package com.prirara.zeo.games.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zayan.ui2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.OperatorServer;

/** Job 19: the games screen lists the feed's games, and a card click opens its game. */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
    /** Opens the screen and waits until it lists this many games (or a second for none). */
    private static GameListActivity open(int games) throws InterruptedException {
        GameListActivity screen = Robolectric.buildActivity(GameListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.games_list);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() < games; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Thread.sleep(games == 0 ? 1000 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void feedGamesAreListedAndACardOpensItsGame() throws Exception {
        String feed = "{\"games\":[{\"code\":\"g1\",\"name\":{\"en\":\"Tower Blocks\"},\"url\":\"https://play.google.com/g1\",\"isPortrait\":true,"
                + "\"tags\":{\"en\":[\"puzzle\"]}},{\"code\":\"g2\",\"name\":{\"en\":\"Space Run\"},\"url\":\"https://play.google.com/g2\"}]}";
        try (OperatorServer server = new OperatorServer().games(feed).start()) {
            GameListActivity screen = open(2);
            RecyclerView list = screen.findViewById(R.id.games_list);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(View.GONE, screen.findViewById(R.id.games_empty).getVisibility());
            View card = list.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Space Run", ((TextView) card.findViewById(R.id.game_name)).getText().toString());

            card.performClick();
            Intent game = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, game.getAction());
            assertEquals("https://play.google.com/g2", game.getDataString());
        }
    }

    @Test
    public void missingOrUnreachableFeedLeavesTheEmptyNotice() throws Exception {
        try (OperatorServer server = new OperatorServer().games("{\"total\":0}").start()) {
            GameListActivity screen = open(0);
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.games_list)).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.games_empty).getVisibility());
        }
        GameListActivity screen = open(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.games_empty).getVisibility());
    }
}
