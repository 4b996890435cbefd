package com.prirara.zeo.games.UI;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prirara.zeo.games.models.Game;
import com.prirara.zeo.games.models.Games;
import com.zayan.ui2.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.dialer.ApiClient;

/**
 * The games screen (LoginActivity.openGame): the games of the feed; "No games" while the list is
 * empty (feed not loaded or unreachable).
 */
public class GameListActivity extends AppCompatActivity {
    public static final String FEED_URL = ApiClient.BASE_URL + "/games";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        List<Game> games = new ArrayList<>();
        RecyclerView list = findViewById(R.id.games_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        GamesListAdapter adapter = new GamesListAdapter(games);
        list.setAdapter(adapter);
        View empty = findViewById(R.id.games_empty);
        empty.setVisibility(View.VISIBLE);
        new Thread(() -> {
            try {
                String body = ApiClient.read((HttpURLConnection) new URL(FEED_URL).openConnection());
                List<Game> loaded = new ArrayList<>(new Gson().fromJson(body, Games.class).getGames());
                runOnUiThread(() -> {
                    games.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
                });
            } catch (Exception unreachable) {
                // unreachable, or no games list in the answer: the list stays empty
            }
        }).start();
    }
}
