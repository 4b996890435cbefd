package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.LayoutInflater;
import app.core.AppConfig;
import app.core.ServiceModule;
import app.core.SettingsStore;
import app.modules.ContextModule;
import java.util.Map;
import javax.inject.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppComponentTest
{
	@Test
	public void eachProviderOfTheGraphGivesOneInstance()
	{
		AppComponent c = new AppComponent(new ContextModule(RuntimeEnvironment.getApplication()));
		assertTrue(c.inflaterProvider.get() instanceof LayoutInflater);
		assertSame(c.configProvider.get(), c.configProvider.get());
		assertNotNull(c.factoryProvider.get());
		assertSame(c.factoryProvider.get(), c.factoryProvider.get());
		assertSame(c.helperProvider.get(), c.helperProvider.get());
	}

	static final class Component implements AppDependencies
	{
		Application application;
		AppConfig config;

		@Override public AppConfig getConfig() { return config; }
		@Override public Application getApplication() { return application; }
		@Override public Map<String, Provider<ServiceModule>> getServices() { return null; }
		@Override public SettingsStore getSettings() { return null; }
	}

	@Test
	public void providersAskTheComponentEachTimeAndRefuseNull()
	{
		Component component = new Component();
		ConfigProvider config = new ConfigProvider(component);
		component.config = new AppConfig();
		assertSame(component.config, config.get());
		component.config = new AppConfig();
		assertSame(component.config, config.get());
		for (Provider<?> p : new Provider<?>[] {new ApplicationProvider(component), new ServiceProvider(component), new ServicesMapProvider(component)})
		{
			try
			{
				p.get();
				fail();
			} catch (NullPointerException e)
			{
				assertEquals("Cannot return null from a non-@Nullable component method", e.getMessage());
			}
		}
	}
}
