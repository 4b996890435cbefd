package com.prirara.zeo.games.UI;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.zeo.games.models.Game;
import com.zayan.ui2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The games screen (LoginActivity.openGame). The games feed is not in the tree, so the list
 * starts empty and shows "No games".
 */
public class GameListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        List<Game> games = new ArrayList<>();
        RecyclerView list = findViewById(R.id.games_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new GamesListAdapter(games));
        findViewById(R.id.games_empty).setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
