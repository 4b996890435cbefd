package handle;

/** A session made by an {@code app.flow.SessionController}'s factory. */
public class SessionHandle {
}
