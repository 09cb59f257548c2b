/*
 * Builds a pool of SSL directory connections from one set of properties. The key alias, key store
 * and trust store settings feed an SSL socket factory builder. That builder, with the host and
 * port, goes into a connection factory, and the pool wraps the factory with size, wait and
 * eviction limits read from the same properties. The configuration comes from a classpath resource
 * or from caller-supplied Properties. The pool is built once in the constructor, and getPool
 * returns that same instance every time.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.keystore.AliasSelectionStrategy;
import gov.drarorio.services.keystore.KeyStoreAccessStrategy;
import gov.drarorio.services.keystore.SimpleAliasSelectionStrategy;
import gov.drarorio.services.keystore.SimpleKeyStoreAccessStrategy;
import gov.drarorio.services.keystore.SimpleTrustStoreAccessStrategy;
import gov.drarorio.services.keystore.TrustStoreAccessStrategy;
import gov.drarorio.services.ldap.DirectoryConnectionPoolFactory;
import gov.drarorio.services.ssl.AliasForcingSSLSocketFactoryBuilder;
import gov.drarorio.services.ssl.SSLSocketFactoryBuilder;
import gov.drarorio.services.util.TypedMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DirectoryConnectionPool
{
	/**
	 * Property keys read by createConnectionPool; TypedMap reads each value as a string, integer,
	 * long or boolean.
	 */
	public static final String KEYSTORE_TYPE_PROP = "keystore.type";

	public static final String KEYSTORE_PATH_PROP = "keystore.path";

	public static final String KEYSTORE_PASSWORD_PROP = "keystore.password";

	public static final String KEY_ALIAS_PROP = "key.alias";

	public static final String KEY_PASSWORD_PROP = "key.password";

	public static final String TRUSTSTORE_TYPE_PROP = "truststore.type";

	public static final String TRUSTSTORE_PATH_PROP = "truststore.path";

	public static final String TRUSTSTORE_PASSWORD_PROP = "truststore.password";

	public static final String LDAP_HOST_PROP = "ldap.host";

	public static final String LDAP_PORT_PROP = "ldap.port";

	public static final String MAX_ACTIVE_CONNECTIONS_PROP = "max.active.connections";

	public static final String MAX_WAIT_TIME_PROP = "max.wait.time";

	public static final String MAX_IDLE_CONNECTIONS_PROP = "max.idle.connections";

	public static final String TEST_CONNECTIONS_ON_BORROW_PROP = "test.connections.on.borrow";

	public static final String TEST_CONNECTIONS_ON_RETURN_PROP = "test.connections.on.return";

	public static final String TIME_BETWEEN_EVICTION_RUNS_PROP = "time.between.eviction.runs";

	public static final String NUM_TESTS_BETWEEN_EVICTION_RUNS_PROP = "num.tests.between.eviction.runs";

	public static final String MIN_EVICTABLE_IDLE_TIME_PROP = "min.evictable.idle.time";

	public static final String TEST_WHILE_IDLE_PROP = "test.while.idle";

	private ObjectPool pool;

	public DirectoryConnectionPool()
	{
		String defaultConfigLoc = "ss-locator.properties";
		// The leading slash makes the lookup absolute on the classpath, so the file must sit at
		// the classpath root, not beside this package.
		InputStream is = LocatorClient.class.getResourceAsStream("/" + defaultConfigLoc);
		Properties config = new Properties();

		try
		{
			config.load(is);
		}
		catch (IOException ex)
		{
			// A read failure is rethrown unchecked, so construction fails instead of building a
			// pool from a partly read configuration.
			throw new RuntimeException(ex);
		}
		finally
		{
			try
			{
				// The stream is closed whether the load succeeded or failed; an error on close is
				// ignored because the properties are already loaded or the load error is already
				// being thrown.
				is.close();
			}
			catch (IOException ex)
			{
			}
		}

		pool = createConnectionPool(config);
	}

	public DirectoryConnectionPool(final Properties config)
	{
		pool = createConnectionPool(config);
	}

	public ObjectPool getPool()
	{
		return pool;
	}

	private ObjectPool createConnectionPool(final Properties props)
	{
		TypedMap config = new TypedMap(props);
		// The key alias, key store and trust store settings are combined into one SSL socket
		// factory builder, which the connection factory uses.
		AliasSelectionStrategy aliasStrategy = new SimpleAliasSelectionStrategy(config.getString(KEY_ALIAS_PROP));

		KeyStoreAccessStrategy keyStoreStrategy = new SimpleKeyStoreAccessStrategy(config.getString(KEYSTORE_PATH_PROP), config
				.getString(KEYSTORE_TYPE_PROP), config.getString(KEYSTORE_PASSWORD_PROP), config.getString(KEY_PASSWORD_PROP));

		TrustStoreAccessStrategy trustStoreStrategy = new SimpleTrustStoreAccessStrategy(config.getString(TRUSTSTORE_PATH_PROP),
				config.getString(TRUSTSTORE_TYPE_PROP), config.getString(TRUSTSTORE_PASSWORD_PROP));

		SSLSocketFactoryBuilder builder = new AliasForcingSSLSocketFactoryBuilder(keyStoreStrategy, trustStoreStrategy,
				aliasStrategy);

		DirectoryConnectionPoolFactory factory = new DirectoryConnectionPoolFactory(builder, config.getString(LDAP_HOST_PROP),
				config.getInteger(LDAP_PORT_PROP).intValue());

		// WHEN_EXHAUSTED_BLOCK makes a borrower wait up to the max wait time once the maximum
		// number of active connections is out. The remaining arguments set the idle cap,
		// validation on borrow and on return, and the idle-eviction schedule, in the order the
		// GenericObjectPool constructor takes them.
		return new GenericObjectPool(factory, config.getInteger(MAX_ACTIVE_CONNECTIONS_PROP).intValue(),
				GenericObjectPool.WHEN_EXHAUSTED_BLOCK, config.getLong(MAX_WAIT_TIME_PROP).longValue(), config.getInteger(
						MAX_IDLE_CONNECTIONS_PROP).intValue(), config.getBoolean(TEST_CONNECTIONS_ON_BORROW_PROP)
						.booleanValue(), config.getBoolean(TEST_CONNECTIONS_ON_RETURN_PROP).booleanValue(), config.getLong(
						TIME_BETWEEN_EVICTION_RUNS_PROP).longValue(), config.getInteger(
						NUM_TESTS_BETWEEN_EVICTION_RUNS_PROP).intValue(), config.getLong(MIN_EVICTABLE_IDLE_TIME_PROP)
						.longValue(), config.getBoolean(TEST_WHILE_IDLE_PROP).booleanValue());
	}
}
