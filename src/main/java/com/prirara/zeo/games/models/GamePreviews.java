package com.prirara.zeo.games.models;

/**
 * Gson model for a game's previews; nothing reads its keys.
 */
public class GamePreviews {
}
