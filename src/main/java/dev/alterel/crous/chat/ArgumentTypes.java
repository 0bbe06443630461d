/*
 * Two ready-made ArgumentType instances backed by server classes reached by reflection through
 * Ref: CHAT for chat text and PLAYERS_SELECTOR for a player selector. Each type() makes a static
 * call to a no-argument method and casts the result to a brigadier argument type. At get time CHAT
 * reads the argument's text as a String, while PLAYERS_SELECTOR evaluates the parsed selector
 * against the command source and maps each server player to its Bukkit Player. The shared
 * playerNotFound exception is built once, when the class loads.
 */
package dev.alterel.crous.chat;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.entity.Player;

@SuppressWarnings("unchecked")
public final class ArgumentTypes {

    /**
     * Built from a server message object made through a one-String constructor from the key string
     * below. If Ref.getConstructor returns null, requireNonNull throws while the class
     * initialises, so neither CHAT nor PLAYERS_SELECTOR becomes usable.
     */
    private static final SimpleCommandExceptionType playerNotFound = new SimpleCommandExceptionType(
            Ref.newInstance(
                            Objects.requireNonNull(
                                    Ref.getConstructor(Ref.getNmsOrOld(
                                            "network.chat.ChatMessage", "ChatMessage"),
                                            String.class
                                    )
                            ), "argument.entity.notfound.player"));

    /**
     * Never called; the class holds only static constants.
     */
    private ArgumentTypes() {
    }

    public static final ArgumentType<String> CHAT = new ArgumentType<>() {
        @Override
        public com.mojang.brigadier.arguments.ArgumentType<?> type() {
            // The call has a null target, so it is static, and uses the class Ref.getNmsOrOld
            // picks from the two names. The returned object must already be a brigadier
            // ArgumentType, or the cast throws ClassCastException.
            return (com.mojang.brigadier.arguments.ArgumentType<?>) Ref.invoke(
                    null,
                    Ref.getMethod(
                            Ref.getNmsOrOld("commands.arguments.ArgumentChat", "ArgumentChat"),
                            "a"
                    )
            );
        }

        @Override
        public String get(CommandContext<?> context, String argumentName) {
            // The inner call returns a chat component from the context. The outer call reads its
            // whole plain text, the names of any selectors and the text after them included,
            // through getString.
            return (String) Ref.invoke(
                    Ref.invoke(
                            null,
                            Ref.getMethod(
                                    Ref.getNmsOrOld("commands.arguments.ArgumentChat", "ArgumentChat"),
                                    "a",
                                    CommandContext.class, String.class
                            ),
                            context, argumentName
                    ),
                    Ref.getMethod(Message.class, "getString")
            );
        }
    };

    public static final ArgumentType<List<Player>> PLAYERS_SELECTOR = new ArgumentType<>() {
        @Override
        public com.mojang.brigadier.arguments.ArgumentType<?> type() {
            return (com.mojang.brigadier.arguments.ArgumentType<?>) Ref.invoke(
                    null,
                    Ref.getMethod(
                            Ref.getNmsOrOld("commands.arguments.ArgumentEntity", "ArgumentEntity"),
                            "d"
                    )
            );
        }

        @Override
        public List<Player> get(CommandContext<?> context, String argumentName) throws CommandSyntaxException {
            // This calls the overriding defaultMethod below, so the list holds at least one
            // element; when it would be empty, a CommandSyntaxException has already been thrown.
            final List<Object> entityPlayers = (List<Object>) defaultMethod(context, argumentName);
            final List<Player> players = new ArrayList<>();
            // Looked up once before the loop and reused for every element.
            final Method method = Ref.getMethod(
                    Ref.getNmsOrOld("server.level.EntityPlayer", "EntityPlayer"),
                    "getBukkitEntity"
            );
            for (Object entityPlayer : entityPlayers) {
                players.add((Player) Ref.invoke(entityPlayer, method));
            }
            return players;
        }

        public Object defaultMethod(CommandContext<?> context, String argumentName) throws CommandSyntaxException {
            // The argument is read as the selector class rather than Object, then evaluated with
            // the command source as its single parameter.
            final Object entitySelector = context.getArgument(argumentName, Ref.getNmsOrOld(
                    "commands.arguments.selector.EntitySelector", "EntitySelector"
            ));
            List<Object> entityPlayers = (List<Object>) Ref.invoke(entitySelector, Objects.requireNonNull(Ref.getMethod(
                    Ref.getNmsOrOld("commands.arguments.selector.EntitySelector", "EntitySelector"),
                    "d",
                    Ref.getNmsOrOld("commands.CommandListenerWrapper", "CommandListenerWrapper")
            )), context.getSource());
            // An empty result becomes the playerNotFound syntax error, so get never returns an
            // empty list.
            if (entityPlayers.size() == 0) {
                throw playerNotFound.create();
            }
            return entityPlayers;
        }
    };

}
