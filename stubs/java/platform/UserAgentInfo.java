package platform;

/** Stand-in for Firebase's user-agent publisher (not served): gives the user-agent string that heartbeats record. */
public interface UserAgentInfo {
    String getUserAgent();
}
