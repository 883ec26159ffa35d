package com.a602.game602sdk.enumtion;

/** Why a role is reported: created, entered the game, or levelled up. */
public enum SubmitType {
    CREATE_ROLE, LOGIN_GAME, UPLEVEL_ROLE
}
