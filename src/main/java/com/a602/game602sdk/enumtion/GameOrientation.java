package com.a602.game602sdk.enumtion;

/** The game's screen orientation, handed to Game602Sdk.initSdk. */
public enum GameOrientation {
    LANDSCAPE, AUTO
}
