/*
 * Holds only a package-private topic name, with no accessors or Gson annotations.
 */
package com.prirara.zeo.games.models;

public class TopicGames {

    String topicName;
}
