/*
 * Holds no event data, only a Reason enum with three constants.
 */
package dev.alterel.crous.chat.api.event;

public class SwitchChannelEvent {

    public enum Reason {
        PLUGIN, COMMAND, BE_KICKED
    }

}
