/*
 * Stand-in for the Flutter engine's binary messenger. It keeps, per channel name, the method-call
 * handler and the stream handler that the channels register, so the host side can reach them.
 */
package x5;

import java.util.HashMap;
import java.util.Map;

public class Messenger {

    public final Map<String, p_2> methodHandlers = new HashMap<>();
    public final Map<String, i> streamHandlers = new HashMap<>();
}
