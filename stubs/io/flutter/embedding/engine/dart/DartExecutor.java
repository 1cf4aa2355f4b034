// Stand-in for the Flutter embedding (the host). It plays the Dart side of the method channels:
// call() hands a method call to the handler the app set on a channel and keeps its reply, and
// every call the app makes towards Dart is recorded in invocations(). As on the host, a reply is
// taken on the main thread only.
package io.flutter.embedding.engine.dart;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Invocation> invocations = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void invokeOnDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        synchronized (invocations) {
            invocations.add(new Invocation(channel, method, arguments));
        }
    }

    /** Dart calls method on channel; the reply arrives in the returned Reply, now or later. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** The calls the app has made towards Dart, oldest first. */
    public List<Invocation> invocations() {
        synchronized (invocations) {
            return new ArrayList<>(invocations);
        }
    }

    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        Invocation(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    /** One reply of the app to a Dart call: success, error or notImplemented, answered once. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;

        public boolean isAnswered() {
            return kind != null;
        }

        private synchronized void answer(String kind) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("a reply to Dart must be sent on the main thread");
            }
            if (this.kind != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.kind = kind;
        }

        @Override
        public void success(Object result) {
            value = result;
            answer("success");
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            answer("error");
        }

        @Override
        public void notImplemented() {
            answer("notImplemented");
        }
    }
}
