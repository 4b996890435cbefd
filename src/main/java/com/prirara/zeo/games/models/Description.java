package com.prirara.zeo.games.models;

/**
 * Gson model for a game's description; nothing reads its keys.
 */
public class Description {
}
