package registry;

import java.util.ArrayList;
import java.util.List;

/** The owners registered before their sessions are made, in order. */
public class SessionRegistry {
    public final List<Object> owners = new ArrayList<>();

    public void register(Object owner) {
        owners.add(owner);
    }
}
