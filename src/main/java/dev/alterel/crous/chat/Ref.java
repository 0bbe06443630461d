/*
 * Finds server-internal classes, constructors, methods and fields by name through reflection,
 * opening each member with setAccessible, and calls them. The suffix of the running Bukkit
 * server's package picks the versioned packages, so a server must be set before any class lookup.
 * Every helper catches its failure and returns null, so callers check for null rather than handle
 * exceptions.
 */
package dev.alterel.crous.chat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;

/**
 * Reflection on the server's CraftBukkit (OBC) and Minecraft (NMS) classes. A lookup or call that
 * fails gives null.
 */
public final class Ref {

    private Ref() {
    }

    /**
     * The package suffix of the server class, such as "v1_16_R3".
     */
    private static String getServerPackageVersion() {
        // Takes the fourth dot-separated part: org.bukkit.craftbukkit.v1_16_R3.CraftServer gives
        // v1_16_R3. A server class in a shorter package throws here rather than giving null.
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }

    /**
     * The minor version: "v1_16_R3" gives 16.
     */
    public static int getVersion() {
        return Integer.parseInt(getServerPackageVersion().split("_")[1]);
    }

    public static Class<?> getObcClass(String name) {
        return getClass("org.bukkit.craftbukkit." + getServerPackageVersion() + "." + name);
    }

    /**
     * Tries the 1.17+ path under net.minecraft first, then the versioned package of older servers.
     */
    public static Class<?> getNmsOrOld(String newPath, String oldName) {
        // The newer path is tried first, so it wins when both exist.
        Class<?> clazz = getClass("net.minecraft." + newPath);
        return clazz != null ? clazz : getClass("net.minecraft.server." + getServerPackageVersion() + "." + oldName);
    }

    private static Class<?> getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * getDeclaredConstructor sees only constructors declared on clazz, of any access. A null clazz
     * also gives null through the catch, so the result of a failed getObcClass can be passed
     * straight in.
     */
    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Constructor<?> constructor, Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only methods declared on clazz itself are found, so an inherited method gives null.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    public static Field getField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A void method or a null return also gives null, so null does not by itself mean the call
     * failed.
     */
    public static Object invoke(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Object target, Field field) {
        try {
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

}
