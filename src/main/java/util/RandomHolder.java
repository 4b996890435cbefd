package util;

import java.util.Random;

import app.hash.SeededRandom;

/** The shared Random, the one app.hash.SeededRandom holds. */
public final class RandomHolder {
    public static final Random RANDOM = SeededRandom.random;
}
