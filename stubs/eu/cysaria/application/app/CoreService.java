/*
 * STAND-IN: this is not the CYSARIA middleware app. The real
 * eu.cysaria.application.app.CoreService can't be had, so this small service
 * takes its place for tests and the example under Robolectric. It reads the
 * intents that AbstractService sends and does the middleware's work on a Jena
 * in-memory model. SERVICE <iri> runs on the data kept for that remote device
 * in remotes: a server that commands other machines is not rebuilt.
 */
package eu.cysaria.application.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.algebra.Algebra;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.TransformCopy;
import com.hp.hpl.jena.sparql.algebra.Transformer;
import com.hp.hpl.jena.sparql.algebra.op.OpGraph;
import com.hp.hpl.jena.sparql.algebra.op.OpService;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import eu.cysaria.sdk.api.android.IConstants;
import eu.cysaria.sdk.api.android.ParcelableRegistration;
import eu.cysaria.sdk.api.android.ParcelableResults;
import eu.cysaria.sdk.api.android.ParcelableUpdates;
import eu.cysaria.sdk.api.android.RecognitionReceiver;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.util.StringIndex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;
import mobi.ixrora.recognition.platform.android.common.ParcelableConfiguration;

public class CoreService extends Service implements IConstants {

	/** The middleware's store. */
	public final Model store = ModelFactory.createDefaultModel();

	/** The data of remote devices, by the IRI that SERVICE names. */
	public final Map<String, Model> remotes = new HashMap<String, Model>();

	/** What was received, where a test can read it. */
	public final Map<String, ParcelableRegistration> registrations = new HashMap<String, ParcelableRegistration>();
	public final Map<String, RecognitionConfiguration> configurations = new HashMap<String, RecognitionConfiguration>();
	public final Map<String, String> certificates = new HashMap<String, String>();
	public final Map<String, List<DataUpdate>> transfers = new HashMap<String, List<DataUpdate>>();
	public final List<String> queries = new ArrayList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Starts the application of the given package. */
	public void startApplication(String packageName) {
		startService(new Intent(INTENT_START_APPLICATION).setPackage(packageName));
	}

	/** Stops the application of the given package. */
	public void stopApplication(String packageName) {
		startService(new Intent(INTENT_STOP_APPLICATION).setPackage(packageName));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String packageName = intent.getStringExtra(EXTRA_PACKAGE);
		String action = intent.getAction();
		if (INTENT_SET_REGISTRATION.equals(action)) {
			registrations.put(packageName, intent.getParcelableExtra(EXTRA_DATA));
		} else if (INTENT_ADD_CONFIGURATION.equals(action)) {
			RecognitionConfiguration configuration = ((ParcelableConfiguration) intent.getParcelableExtra(EXTRA_DATA)).getConfiguration();
			configurations.put(packageName + "." + configuration.getName(), configuration);
			notify(RecognitionReceiver.MESSAGE.ADDED, packageName + "." + configuration.getName());
		} else if (INTENT_REMOVE_CONFIGURATION.equals(action)) {
			String name = packageName + "." + intent.getStringExtra(EXTRA_DATA);
			configurations.remove(name);
			notify(RecognitionReceiver.MESSAGE.REMOVED, name);
		} else if (INTENT_ADD_CERTIFICATE.equals(action)) {
			certificates.put(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_DATA));
		} else if (INTENT_STORE_DATA.equals(action)) {
			store(((ParcelableUpdates) intent.getParcelableExtra(EXTRA_DATA)).getUpdates());
		} else if (INTENT_TRANSFER_DATA.equals(action)) {
			transfers.put(intent.getStringExtra(EXTRA_PSEUDONYM), ((ParcelableUpdates) intent.getParcelableExtra(EXTRA_DATA)).getUpdates());
		} else if (INTENT_QUERY_DATA_ONCE.equals(action) || INTENT_QUERY_DATA_CONT.equals(action)) {
			answerQuery(packageName, intent.getLongExtra(EXTRA_ID, 0), intent.getStringExtra(EXTRA_DATA));
		} else if (INTENT_QUERY_DATA_STREAM.equals(action)) {
			answerStreamQuery(packageName, intent.getIntExtra(EXTRA_ID, 0), intent.getStringExtra(EXTRA_DATA));
		}
		return START_NOT_STICKY;
	}

	private void notify(RecognitionReceiver.MESSAGE message, String configuration) {
		sendBroadcast(new Intent(RecognitionReceiver.INTENT_ACTION)
				.putExtra(RecognitionReceiver.EXTRA_MESSAGE, message.ordinal())
				.putExtra(RecognitionReceiver.EXTRA_CONFIGURATION, new String[] { configuration }));
	}

	private void store(List<DataUpdate> updates) {
		for (DataUpdate update : updates) {
			if (update.getType() == DataUpdate.UpdateType.INSERT) {
				store.getGraph().add(triple(update.getTriple()));
			} else if (update.getType() == DataUpdate.UpdateType.DELETE) {
				store.getGraph().delete(triple(update.getTriple()));
			} else {
				store.remove(QueryExecutionFactory.create(update.getQuery(), store).execConstruct());
			}
		}
	}

	private static Triple triple(DataTriple triple) {
		return Triple.create(node(triple.getSubject()), node(triple.getPredicate()), node(triple.getObject()));
	}

	private static Node node(DataNode node) {
		return node.getType() == DataNode.NodeType.IRI ? NodeFactory.createURI(node.getValue())
				: NodeFactory.createLiteral(node.getValue());
	}

	/** Runs a query on the store, each SERVICE pattern on the data of its remote device. */
	private ResultSet execute(String text) {
		queries.add(text);
		Query query = QueryFactory.create(text);
		DatasetGraph data = DatasetGraphFactory.create(store.getGraph());
		for (Map.Entry<String, Model> remote : remotes.entrySet()) {
			data.addGraph(NodeFactory.createURI(remote.getKey()), remote.getValue().getGraph());
		}
		Op op = Transformer.transform(new TransformCopy() {
			@Override
			public Op transform(OpService service, Op pattern) {
				return new OpGraph(service.getService(), pattern);
			}
		}, Algebra.compile(query));
		return ResultSetFactory.create(Algebra.exec(op, data), query.getResultVars());
	}

	private void answerQuery(String packageName, long id, String text) {
		List<Intent> answers = new ArrayList<Intent>();
		try {
			ResultSet rows = execute(text);
			List<String> variables = rows.getResultVars();
			StringIndex strings = new StringIndex();
			List<int[]> solutions = new ArrayList<int[]>();
			while (rows.hasNext()) {
				Binding row = rows.nextBinding();
				int[] solution = new int[variables.size()];
				for (int i = 0; i < solution.length; i++) {
					Node value = row.get(Var.alloc(variables.get(i)));
					solution[i] = value == null || value.isBlank() ? -1 : strings.addString(value.isURI()
							? "<" + value.getURI() + ">" : "\"" + value.getLiteralLexicalForm() + "\"");
				}
				solutions.add(solution);
			}
			CompactSparqlQueryResults results = new CompactSparqlQueryResults(
					variables.toArray(new String[variables.size()]), strings.getStrings(), solutions);
			for (ParcelableResults chunk : ParcelableResults.createParcelables(results)) {
				answers.add(answer(packageName, INTENT_QUERY_RESULT, true).putExtra(EXTRA_ID, id).putExtra(EXTRA_DATA, chunk));
			}
		} catch (RuntimeException e) {
			answers.clear();
			answers.add(answer(packageName, INTENT_QUERY_RESULT, false).putExtra(EXTRA_ID, id).putExtra(EXTRA_DATA, e.getMessage()));
		}
		for (Intent answer : answers) {
			startService(answer);
		}
	}

	private void answerStreamQuery(String packageName, int id, String text) {
		Intent answer = answer(packageName, INTENT_STREAM_RESULT, true).putExtra(EXTRA_ID, id).putExtra(EXTRA_COMPLETE, true);
		try {
			ByteArrayOutputStream json = new ByteArrayOutputStream();
			ResultSetFormatter.outputAsJSON(json, execute(text));
			answer.putExtra(EXTRA_DATA, json.toString("UTF-8"));
		} catch (Exception e) {
			answer.putExtra(EXTRA_SUCCESS, false).putExtra(EXTRA_DATA, e.getMessage());
		}
		startService(answer);
	}

	private static Intent answer(String packageName, String action, boolean success) {
		return new Intent(action).setPackage(packageName).putExtra(EXTRA_SUCCESS, success);
	}
}
