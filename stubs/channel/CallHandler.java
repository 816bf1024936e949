package channel;

import reply.Reply;

/**
 * Stand-in for the Flutter engine's method call handler, set on a method channel.
 */
public interface CallHandler {
    void handleMethodCall(Call call, Reply result);
}
