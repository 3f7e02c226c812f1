/*
 * Stand-in for the Flutter engine's FlutterLoader (Flutter is a host program, not served here):
 * a Flutter build packs each Dart-side asset into the app's assets under flutter_assets/.
 */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
