/*
 * Stand-in for the Flutter engine's plug-in registry (Flutter is a host program, not served here).
 */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
