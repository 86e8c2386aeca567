package eu.cysaria.sdk.api.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.entity.AsyncEntityManager;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;
import mobi.ixrora.recognition.platform.android.common.ParcelableConfiguration;

/**
 * <p>
 * This Service must be subclassed for every CYSARIA sensor application.
 * After extending this class and defining the correct methods, the name of the
 * subclass must be added to the following resources:
 * </p>
 * 
 * <pre>
 * <code>
 * &lt;application&gt;
 * 
 * &lt;service android:name=&quot;YourServiceName&quot; /&gt;
 * 
 * &lt;uses-permission android:name=&quot;info.dalmeto.cysaria.application.DATA&quot; /&gt;
 * 
 * &lt;/application&gt;
 * </code>
 * </pre>
 * 
 * <p>
 * Each application may only extend one subclass of this service.
 * </p>
 * <p>
 * The following tools are also available:
 * </p>
 * <h4>Configuration</h4>
 * <p>
 * Use predefined configurations in order to describe the data that your
 * application wants to read, e.g. for a configuration with name <i>omgapp</i>
 * of the classifier <i>omgclass</i>.
 * </p>
 * <pre>
 * <code>
 * removeConfiguration(&quot;omgapp&quot;);
 * addConfiguration(
 * 	ConfigurationFactory.getInstance().getSimpleConfiguration(&quot;omgapp&quot;, &quot;omgclass&quot;, null, null, 60000l, 10l));
 * </code>
 * </pre>
 * <p>
 * A classifier is by definition a static JSON file that describes incoming data
 * variations. It is registered on the server side and can be used to easily
 * describe data types in your application. Each configuration has a name,
 * consisting of ASCII letters, numbers, minus, underscore and period.
 * Identically names are not allowed and will throw an exception. A configuration
 * must be removed before adding the same name another time.
 * </p>
 * <p>
 * All data that can be used by your application must be requested by
 * configurations. Always remove configurations that are no longer needed.
 * Configurations <i>must not</i> be added and removed constantly in high
 * frequency, since the overhead at server side is high.
 * </p>
 * 
 * <h4>Query</h4>
 * <p>
 * Retrieve static and dynamic data from the data storage by executing queries
 * with <code>executeOnetimeQuery()</code> or <code>executeContinuousQuery()</code>.
 * Queries are passed to the Java class that extends <code>AbstractQuery</code>
 * and will be returned asynchronously. See the respective JavaDoc for an extra
 * explanation.
 * </p>
 * <p>
 * Be sure to focus on the right execution place for queries. Never execute
 * frequently repetitive queries, but rather pre-fetch
 * needed data once a new configuration was executed or do this asynchronously
 * (e.g. <code>AsyncTask</code>) and on-demand. Be aware that query results are
 * not guaranteed to be returned up to a certain latency often provide slightly
 * inconsistent data, since they execute on data storage. They are not intended
 * for reading truly dynamic data.
 * </p>
 * 
 * <h4>Update</h4>
 * <p>
 * Write static and dynamic data into the data storage by executing updates
 * with <code>executeUpdate(...)</code>.
 * </p>
 * 
 * <h4>Transfers</h4>
 * <p>
 * Exchange data with an instance of the application running on another device
 * with <code>executeTransfer(..)</code>.
 * </p>
 * 
 */
public abstract class AbstractService extends Service
{
    /**
     * The name passed by the subclass. It is used as the log tag.
     */
    final String name;

    /**
     * Each of these collections is guarded by synchronizing on itself.
     */
    final List<RecognitionConfiguration> configurations = new LinkedList<>();
    final List<AbstractQuery> queries = new LinkedList<>();
    final HashMap<Integer, AbstractCqelsListener> cqelsListeners = new HashMap<>();

    /**
     * Seeded with the current time. Each new query takes the next value that no pending query
     * uses.
     */
    private long nextId = System.currentTimeMillis();

    /**
     * Set by the start and stop actions and by a restart. DataStorage refuses every operation
     * while this is false.
     */
    private boolean started = false;

    /**
     * Works on local storage, because its DataStorage has no endpoint IRI.
     */
    private AsyncEntityManager<?, ?> entityManager = new AsyncEntityManager<>(new DataStorage(this));

    public AbstractService(String name)
    {
        this.name = name;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return new ServiceBinder(this);
    }

    public boolean isStarted()
    {
        return started;
    }

    protected void setStarted(boolean started)
    {
        this.started = started;
    }

    public AsyncEntityManager<?, ?> getEntityManager()
    {
        return entityManager;
    }

    /**
     * Queries go to the given endpoint through a SERVICE clause. Inserts and deletes through this
     * manager always fail.
     */
    public AsyncEntityManager<?, ?> getEntityManager(String iri)
    {
        return new AsyncEntityManager<>(new DataStorage(this, iri));
    }

    /**
     * Returns the registration of this application.
     */
    public abstract AbstractRegistration getRegistration();

    /**
     * Adds a persistent configuration to the server side. The name of this
     * configuration must be locally unique. A local configuration may be sent
     * in order to register any data coming from a local application.
     * 
     * @param configuration
     */
    public void addConfiguration(RecognitionConfiguration configuration)
    {
        // The uniqueness check, the add and the send share one lock, so two threads cannot both
        // add the same name.
        synchronized (configurations)
        {
            for (RecognitionConfiguration c : configurations)
                if (c.getName().equals(configuration.getName()))
                    throw new IllegalArgumentException("The configuration name is not locally unique.");

            // Kept locally so that sendRegistration can replay it after a start or restart.
            configurations.add(configuration);

            Intent intent = createIntent("eu.cysaria.action.add");
            intent.putExtra("data", new ParcelableConfiguration(configuration));

            startService(intent);
        }
    }

    public boolean removeConfiguration(String name)
    {
        synchronized (configurations)
        {
            // Names are unique, so at most one entry matches. The method returns after the first
            // removal.
            for (int i = configurations.size() - 1; i >= 0; i--)
            {
                RecognitionConfiguration c = configurations.get(i);

                if (c.getName().equals(name))
                {
                    configurations.remove(i);

                    Intent intent = createIntent("eu.cysaria.action.remove");
                    intent.putExtra("data", name);

                    startService(intent);
                    return true;
                }
            }
            // An unknown name sends nothing to the core service.
            return false;
        }
    }

    /**
     * Returns a copy of the names. Later changes to the configurations do not affect it.
     */
    public Set<String> getConfigurations()
    {
        Set<String> result = new HashSet<>();
        synchronized (configurations)
        {
            for (RecognitionConfiguration c : configurations)
                result.add(c.getName());
        }
        return result;
    }
    
    public void addCertificate(String iri, String certificate)
    {
    	Intent intent = createIntent("eu.cysaria.action.security.certificate");
		intent.putExtra("data", certificate);
		intent.putExtra("id", iri);

		startService(intent);
    }

    public void executeOnetimeQuery(AbstractOnetimeQuery query)
    {
        synchronized (queries)
        {
            // Skips ids still held by pending queries. Example: if nextId is 1000 and 1001 is
            // pending, the query gets 1002.
            do
            {
                nextId++;
            } while (containsId(nextId));

            query.setId(nextId);
            queries.add(query);
        }

        // The intent is built and sent outside the lock. The query is already registered, so an
        // early result still finds it.
        Intent intent = createIntent("eu.cysaria.action.query.once");
        intent.putExtra("data", query.getQuery());
        intent.putExtra("id", query.getId());

        startService(intent);
    }

    public void executeContinuousQuery(AbstractContinuousQuery query)
    {
        synchronized (queries)
        {
            do
            {
                nextId++;
            } while (containsId(nextId));

            query.setId(nextId);
            queries.add(query);
        }

        Intent intent = createIntent("eu.cysaria.action.query.cont");
        intent.putExtra("data", query.getQuery());
        intent.putExtra("id", query.getId());

        startService(intent);
    }

    /**
     * Listeners are keyed by their own id. A second listener with the same id replaces the first.
     */
    public void executeCqelsContinuousQuery(AbstractCqelsListener listener)
    {
        synchronized (cqelsListeners)
        {
            cqelsListeners.put(listener.getId(), listener);
        }

        Intent intent = createIntent("eu.cysaria.action.query.cqels");
        intent.putExtra("data", listener.getData());
        intent.putExtra("id", listener.getId());

        startService(intent);
    }

    /**
     * The caller must hold the lock on queries.
     */
    private boolean containsId(long id)
    {
        for (AbstractQuery query : queries)
            if (query.getId() == id)
                return true;

        return false;
    }

    /**
     * Sent immediately, without checking whether the service is started.
     */
    public void executeUpdate(List<DataUpdate> sequence)
    {
        Intent intent = createIntent("eu.cysaria.action.store");
        intent.putExtra("data", new ParcelableUpdates(sequence));

        startService(intent);
    }

    public void executeTransfer(Pseudonym pseudonym, List<DataUpdate> sequence)
    {
        Intent intent = createIntent("eu.cysaria.action.transfer");
        intent.putExtra("data", new ParcelableUpdates(sequence));
        // The pseudonym travels in its braced string form.
        intent.putExtra("pseudonym", pseudonym.asString());

        startService(intent);
    }

    /**
     * The explicit component sends every request only to the core service. The package extra tells
     * it which application is asking.
     */
    private Intent createIntent(String action)
    {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName("eu.cysaria.application.app", "eu.cysaria.application.app.CoreService"));

        intent.putExtra("package", getApplicationInfo().packageName);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent means Android restarted the sticky service after killing it. The service
        // re-registers as if started.
        if (intent == null)
        {
            Log.d(name, "Restarting application.");

            sendRegistration();

            setStarted(true);
        }
        else
        {
            Log.d(name, "Received intent with action " + intent.getAction());

            // Intents from any other caller are logged and ignored.
            if (intent != null && checkPermission(intent))
            {
                if ("eu.cysaria.action.start".equals(intent.getAction()))
                {
                    Log.d(name, "Starting application.");

                    sendRegistration();

                    setStarted(true);
                }
                else if ("eu.cysaria.action.stop".equals(intent.getAction()))
                {
                    Log.d(name, "Stopping application.");

                    setStarted(false);
                }
                else if ("eu.cysaria.action.result".equals(intent.getAction()))
                {
                    Log.d(name, "Returning query response.");

                    // On success the data extra holds parcelable results; on failure it holds the
                    // error message. A missing id reads as 0.
                    boolean success = intent.getBooleanExtra("success", false);

                    if (success)
                        assignQuery(intent.getLongExtra("id", 0), true, intent.getParcelableExtra("data"), null);
                    else
                        assignQuery(intent.getLongExtra("id", 0), false, null, intent.getStringExtra("data"));
                }
                else if ("eu.cysaria.action.result.cqels".equals(intent.getAction()))
                {
                    assignCqelsQuery(intent.getIntExtra("id", 0), intent.getBooleanExtra("success", false), intent.getStringExtra("data"),
                            intent.getBooleanExtra("complete", true));
                }
            }
        }

        // START_STICKY makes Android recreate the service after it is killed. The null-intent
        // branch above handles that case.
        return Service.START_STICKY;
    }

    /**
     * Accepts the service's own uid, or a uid whose packages include the core application.
     */
    private boolean checkPermission(Intent intent)
    {
        int uid = Binder.getCallingUid();

        if (uid == getApplicationInfo().uid)
            return true;

        String[] packages = getPackageManager().getPackagesForUid(uid);

        for (int i = 0; i < packages.length; i++)
            if (packages[i].equals("eu.cysaria.application.app"))
                return true;
        return false;
    }

    /**
     * Sends the registration, then every configuration and every pending query again. The core
     * service therefore holds the full state after each start.
     */
    private void sendRegistration()
    {
        Intent registration = createIntent("eu.cysaria.action.registration");
        registration.putExtra("data", new ParcelableRegistration(getRegistration()));

        startService(registration);

        synchronized (configurations)
        {
            for (RecognitionConfiguration c : configurations)
            {
                Intent intent = createIntent("eu.cysaria.action.add");
                intent.putExtra("data", new ParcelableConfiguration(c));

                startService(intent);
            }
        }

        synchronized (queries)
        {
            for (AbstractQuery query : queries)
            {
                Intent intent;

                if (query instanceof AbstractOnetimeQuery)
                    intent = createIntent("eu.cysaria.action.query.once");
                else if (query instanceof AbstractContinuousQuery)
                    intent = createIntent("eu.cysaria.action.query.cont");
                else
                    return;

                intent.putExtra("data", query.getQuery());
                intent.putExtra("id", query.getId());

                startService(intent);
            }
        }
    }

    /**
     * The query is found and unregistered under the lock. Its callback runs after the lock is
     * released.
     */
    private void assignQuery(long id, boolean success, ParcelableResults results, String message)
    {
        Log.d(name, "Received query results for id " + id + " success is " + success + " message is " + message + " last result is "
                + (results == null ? "failure" : results.isLast()));

        AbstractQuery target = null;

        synchronized (queries)
        {
            for (int i = 0; i < queries.size();)
            {
                AbstractQuery query = queries.get(i);

                if (query.getId() == id)
                {
                    // Reads as !success || (isLast && not continuous). A failure ends any query; a
                    // last batch ends only non-continuous ones.
                    if (!success || results.isLast() && !(query instanceof AbstractContinuousQuery))
                        queries.remove(i);

                    target = query;
                    break;
                }
                else
                    i++;
            }
        }

        // Results for an unknown or already removed id are dropped.
        if (target != null)
            target.onReceive(success, results, message);
    }

    private void assignCqelsQuery(int id, boolean success, String data, boolean complete)
    {
        AbstractCqelsListener listener = null;

        synchronized (cqelsListeners)
        {
            listener = cqelsListeners.get(id);
        }

        // Unsuccessful CQELS results never reach the listener.
        if (listener != null && success)
            listener.onReceive(data);
    }

    @Override
    public void onDestroy()
    {
        // The names are copied first because removeConfiguration removes from configurations.
        // Iterating the list directly while removing would fail.
        LinkedList<String> names = new LinkedList<>();

        for (RecognitionConfiguration c : configurations)
            names.add(c.getName());

        for (String name : names)
            removeConfiguration(name);

        // Pending queries learn about the shutdown through onFailure.
        for (AbstractQuery query : queries)
            query.onFailure("Service is destroyed.");
    }
}
