package com.fusepowered.util;

/** Stand-in for the Fuse ad network: a player in a friends list. */
public class Player {
}
