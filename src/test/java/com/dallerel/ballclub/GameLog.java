package com.dallerel.ballclub;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads what reached the game (the native stand-in logs under "game") and other tags' messages.
 */
final class GameLog {
    static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static boolean has(String tag, String message) {
        return messages(tag).contains(message);
    }

    /** What reached the game, in order. */
    static List<String> game() {
        return messages("game");
    }
}
