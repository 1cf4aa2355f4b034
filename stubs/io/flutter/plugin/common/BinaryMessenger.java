// Stand-in for the Flutter embedding (the host): what a MethodChannel talks through.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeOnDart(String channel, String method, Object arguments, MethodChannel.Result callback);
}
