/*
 * Stand-in for the Flutter engine (a host program, not served on any registry reached here). It runs
 * no Dart: it keeps the plug-ins added to it, attaches each to the engine (and, when the engine
 * belongs to an activity, an ActivityAware one to that activity), and detaches them when it ends.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final Activity activity;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    /** An engine created with an activity belongs to that activity. */
    public FlutterEngine(Context context) {
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), dartExecutor.getBinaryMessenger());
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activity != null && plugin instanceof ActivityAware) {
                ActivityPluginBinding binding = () -> activity;
                ((ActivityAware) plugin).onAttachedToActivity(binding);
            }
        };
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}
