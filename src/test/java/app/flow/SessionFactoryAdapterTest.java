package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import handle.SessionHandle;
import java.util.List;
import org.junit.Test;
import registry.SessionRegistry;

public class SessionFactoryAdapterTest
{
	@Test
	public void registersTheOwnerThenMakesItsSession()
	{
		SessionHandle handle = new SessionHandle();
		SessionController owner = new SessionController(() -> handle);
		SessionRegistry registry = new SessionRegistry();
		assertSame(handle, new SessionFactoryAdapter(new SessionController.Initializer(owner)).invoke(registry));
		assertEquals(List.of(owner), registry.owners);
	}
}
