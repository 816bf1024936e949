package channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reply.Reply;

/**
 * Stand-in for the Flutter engine's binary messenger. It keeps the handler of each channel name and
 * what Java sent to Dart on each, and plays the Dart side: call a method on a channel, read what was
 * sent.
 */
public final class Messenger {
    /** What call returns when the handler answered notImplemented, or no handler is set. */
    public static final Object NOT_IMPLEMENTED = "notImplemented";

    private final Map<String, Object> handlers = new HashMap<>();
    private final Map<String, List<Object>> sent = new HashMap<>();

    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart calls method on channel; returns what the handler answered. */
    public Object call(String channel, String method, Object arguments) {
        Object[] answer = {NOT_IMPLEMENTED};
        Object handler = handlers.get(channel);
        // Handler runs synchronously within call, unlike Flutter, where Dart's call completes
        // asynchronously.
        if (handler instanceof CallHandler) {
            ((CallHandler) handler).handleMethodCall(new Call(method, arguments), new Reply() {
                @Override
                public void success(Object result) {
                    // A second reply overwrites the first; Flutter throws instead.
                    answer[0] = result;
                }

                @Override
                public void notImplemented() {
                    answer[0] = NOT_IMPLEMENTED;
                }
            });
        }
        return answer[0];
    }

    /** The messages Java has sent to Dart on channel, oldest first. */
    public List<Object> sent(String channel) {
        return sent.computeIfAbsent(channel, name -> new ArrayList<>());
    }
}
