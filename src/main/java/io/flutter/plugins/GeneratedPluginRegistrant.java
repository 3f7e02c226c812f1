/*
 * Adds the app's two plug-ins to a Flutter engine, each inside its own try block, so one whose
 * constructor or adding throws is logged under TAG while the other is still added.
 */
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plug-in list: every plug-in is added to the engine that MainActivity configures.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.example.ad_spark.AdSparkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ad_spark, com.example.ad_spark.AdSparkPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.jalnedor.tools.ToolsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin tools, com.jalnedor.tools.ToolsPlugin", e);
    }
  }
}
