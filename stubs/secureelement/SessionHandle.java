package secureelement;

/**
 * Stand-in type of the secure element API: the code never opens a channel.
 */
public class SessionHandle {
}
