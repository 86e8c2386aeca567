/*
 * Builds DataTriple and DataNode values for TripleFactory callers; URIs become IRI nodes and
 * literals become LITERAL nodes.
 */
package eu.cysaria.sdk.rdf;

import eu.cysaria.sdk.data.TripleFactory;

/**
 * Helper class to create DataTriples and -Nodes
 * 
 */
public class DataFactory implements TripleFactory<DataTriple, DataNode> {

	@Override
	public DataTriple createTriple(DataNode subject, DataNode predicate, DataNode object) {
		return new DataTriple(subject, predicate, object);
	}

	@Override
	public DataNode createURI(String uri) {
		// A null uri makes the DataNode constructor throw NullPointerException.
		return new DataNode(DataNode.NodeType.IRI, uri);
	}
	
	@Override
	public DataNode createLiteral(String value) {
		return new DataNode(DataNode.NodeType.LITERAL, value);
	}
	
}
