package app.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import components.ComponentFactory;
import components.ComponentInfo;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingTest
{
	static ComponentInfo<Object> component(String name, ComponentFactory factory)
	{
		return new ComponentInfo<>(name, Collections.emptySet(), Collections.emptySet(), 0, 0, factory, false);
	}

	@Test
	public void namedComponentsAreMadeInsideATraceSection()
	{
		Object made = new Object();
		ComponentInfo<Object> unnamed = component(null, c -> made);
		List<ComponentInfo<?>> traced = new TracingComponentRegistrar().transform(
				() -> List.of(component("fire-db", c -> ShadowTrace.getCurrentSections().peekLast()), unnamed));
		assertEquals(2, traced.size());
		assertSame(unnamed, traced.get(1));
		assertEquals("fire-db", traced.get(0).name);
		assertEquals("fire-db", traced.get(0).factory.create(null));
		assertTrue(ShadowTrace.getCurrentSections().isEmpty());
	}

	@Test
	public void theSectionEndsWhenTheFactoryThrows()
	{
		ComponentInfo<Object> failing = component("bad", c -> { throw new IllegalStateException(); });
		try
		{
			new TracingInterceptor("bad", failing).create(null);
			fail();
		} catch (IllegalStateException expected)
		{
		}
		assertTrue(ShadowTrace.getCurrentSections().isEmpty());
		assertEquals("bad", ShadowTrace.getPreviousSections().peek());
	}
}
