package com.prirara.zeo.games.UI;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.zeo.games.models.Game;
import com.zayan.ui2.R;

import java.util.List;

/**
 * The game cards of GameListActivity: name and thumbnail; a click on a card opens the game's url.
 */
public class GamesListAdapter extends RecyclerView.Adapter<GamesListAdapter.ViewHolder> {
    private final List<Game> games;

    public GamesListAdapter(List<Game> games) {
        this.games = games;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.game_name);
            image = view.findViewById(R.id.game_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Game game = games.get(position);
        holder.name.setText(game.getName() != null ? game.getName().getEn() : game.getCode());
        if (game.getAssets() != null) {
            Glide.with(holder.itemView.getContext()).load(game.getAssets().getThumb()).placeholder(R.drawable.tun_ad).into(holder.image);
        }
        holder.itemView.setOnClickListener(new ClickDispatcher(0, this, game));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public static void onGameCardClick(GamesListAdapter adapter, Game game, View view) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getUrl())));
    }
}
